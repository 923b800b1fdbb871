package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

/**
 * Durus model classi.
 */
class Durus implements Serializable {
}
