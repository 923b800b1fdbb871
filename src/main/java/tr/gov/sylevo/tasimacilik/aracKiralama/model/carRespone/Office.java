/*
 * Holds the office of an offer with the same fields as DropoffLocation: id, delivery type,
 * address, email, phones, opening hours, and untyped coordinates and rating.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;
import java.util.ArrayList;

public class Office implements Serializable {
        public String deliveryType;
        public int id;
        public Object coordinates;
        public Address address;
        public Object rating;
        public String email;
        public ArrayList<Phone> phones;
        public OpeningHours openingHours;
}
