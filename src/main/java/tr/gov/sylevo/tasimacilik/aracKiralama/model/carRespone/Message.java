package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

/**
 * Groups four text blocks: warning, tooltip, modal and accordion.
 */
public class Message {
        public Warning warning;
        public ToolTip toolTip;
        public Modal modal;
        public Accordion accordion;
}
