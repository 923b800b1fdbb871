/*
 * Declares a no-argument back-press callback, which AracSorgulaTakvimFragment implements.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama;

public interface Backpressedlistener {
    public void onBackPressed();
}
