/*
 * Callback contract that passes a listener an ObservableScrollView with its new and previous x and
 * y offsets.
 */
package tr.gov.sylevo.tasimacilik.utility;

public interface ScrollViewListener {

  void onScrollChanged(ObservableScrollView scrollView,
      int x, int y, int oldx, int oldy);

}
