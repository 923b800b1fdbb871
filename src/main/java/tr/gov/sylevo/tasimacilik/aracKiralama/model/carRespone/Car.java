/*
 * Describes the car of an offer: bag counts, seats, transmission, fuel, class, brand, image, and
 * codes such as the SIPP code.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Car implements Serializable {
        public int bigBagCount;
        public int seats;
        public int smallBagCount;
        public String transmission;
        public String name;
        public Image image;
        public String fuel;
        public String classStr;
        public Brand brand;
        public String sippCode;
        public String segment;
        public String label;

    /**
     * classStr is the only field here with a getter and setter, yet it also stays public, so both
     * routes reach the same value.
     */
    public String getClassStr() {
        return classStr;
    }

    public void setClassStr(String classStr) {
        this.classStr = classStr;
    }
}
