/*
 * Holds one image in three sizes, small, medium and large, each as a string.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Image implements Serializable {
               public String large;
               public String small;
               public String medium;
}
