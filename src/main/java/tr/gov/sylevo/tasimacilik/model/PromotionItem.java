/*
 * Carries a promotion with a short text and a list of per-ticket price mappings. toString returns
 * shortExplanation, which is null until setShortExplanation is called. The mapping list is handed
 * out as the same reference stored here.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;
import java.util.List;

public class PromotionItem implements Serializable {
    private double bonus;
    private double discount;
    private String generalExplanation;
    private String shortExplanation;

    private List<SimplePromotionMapping> simplePromotionMappings;

    public PromotionItem() {
    }

    public void setShortExplanation(String shortExplanation) {
        this.shortExplanation = shortExplanation;
    }

    public List<SimplePromotionMapping> getSimplePromotionMappings() {
        return simplePromotionMappings;
    }

    /**
     * Because this is a non-static inner class, each mapping keeps a reference to its enclosing
     * PromotionItem, so serializing a mapping also serializes that outer object.
     */
    public class SimplePromotionMapping implements Serializable {
        private long promotionTicketId;
        private int boughtTicketId;
        private double newPrice;
        private double oldPrice;
        private String couponCodeIfUsed;
        private String explanation;

        public SimplePromotionMapping() {
        }

        public long getPromotionTicketId() {
            return promotionTicketId;
        }

        public int getBoughtTicketId() {
            return boughtTicketId;
        }
    }

    @Override
    public String toString() {
        return shortExplanation;
    }


}
