package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

public class Phone{
        public String country;
        public String number;
        /**
         * dialCode is an int, so a leading plus sign or leading zeros are lost.
         */
        public int dialCode;
}
