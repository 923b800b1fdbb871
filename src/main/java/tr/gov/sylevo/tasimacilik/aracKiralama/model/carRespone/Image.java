package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

/**
 * Holds large, medium and small as strings; any of them may stay null.
 */
public class Image{
               public String large;
               public String small;
               public String medium;
}
