/*
 * Holds a dropoff location with the same fields as Office: id, delivery type, address, email,
 * phones, opening hours, and coordinates and rating as untyped objects.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;
import java.util.ArrayList;

public class DropoffLocation implements Serializable {
        public String deliveryType;
        public int id;
        public Object coordinates;
        public ArrayList<Phone> phones;
        public String email;
        public Object rating;
        public OpeningHours openingHours;
        public Address address;
}
