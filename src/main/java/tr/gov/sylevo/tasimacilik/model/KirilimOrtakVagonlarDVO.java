package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Kırılım ortak vagonları için oluşturuldu.
 */
class KirilimOrtakVagonlarDVO implements Serializable {
}
