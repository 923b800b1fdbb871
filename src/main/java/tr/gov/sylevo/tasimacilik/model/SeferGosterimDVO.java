package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Sefer gösterim modeli.
 *
 */
class SeferGosterimDVO implements Serializable {
}
