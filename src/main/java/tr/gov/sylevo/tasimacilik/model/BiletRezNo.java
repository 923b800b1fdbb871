/*
 * Pairs a number string with its Constant.IslemTipi value in an immutable, serializable holder.
 * Both fields are final and set once by the constructor, and there are no setters.
 */
package tr.gov.sylevo.tasimacilik.model;

import java.io.Serializable;

import tr.gov.sylevo.tasimacilik.utility.Constant;

public class BiletRezNo implements Serializable {

    private final String no;
    private final Constant.IslemTipi islemTipi;

    public BiletRezNo(String no, Constant.IslemTipi islemTipi) {
        this.no = no;
        this.islemTipi = islemTipi;
    }

    public String getNo() {
        return no;
    }

    public Constant.IslemTipi getIslemTipi() {
        return islemTipi;
    }
}
