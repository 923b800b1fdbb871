/*
 * Groups the text blocks of a response: warning, tooltip, modal and accordion.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Message implements Serializable {
        public Warning warning;
        public ToolTip toolTip;
        public Modal modal;
        public Accordion accordion;
}
