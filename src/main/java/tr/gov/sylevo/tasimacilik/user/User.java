/*
 * A serializable bean for one user: three String values and two object references, each reachable
 * through a plain getter and setter with no checks, so null is accepted everywhere. Serializing a
 * User also writes the CrmMusteriDVO and AkilliKartWSDVO it points to, which throws at runtime
 * unless their classes are serializable as well.
 */
package tr.gov.sylevo.tasimacilik.user;

import java.io.Serializable;

import tr.gov.sylevo.tasimacilik.model.AkilliKartWSDVO;
import tr.gov.sylevo.tasimacilik.model.CrmMusteriDVO;

public class User implements Serializable {

    private String seyahatPuani;
    private String toplamPuan;
    private String kullanilanPuan;

    public String getSeyahatPuani() {
        return seyahatPuani;
    }

    public String getToplamPuan() {
        return toplamPuan;
    }

    public String getKullanilanPuan() {
        return kullanilanPuan;
    }

    public void setSeyahatPuani(String seyahatPuani) {
        this.seyahatPuani = seyahatPuani;
    }

    public void setToplamPuan(String toplamPuan) {
        this.toplamPuan = toplamPuan;
    }

    public void setKullanilanPuan(String kullanilanPuan) {
        this.kullanilanPuan = kullanilanPuan;
    }

    /**
     * Public as well as wrapped by accessors, so code may read or replace it directly without
     * going through the setter; the same holds for akilliKartWSDVO below.
     */
    public CrmMusteriDVO crmMusteriDVO;

    public CrmMusteriDVO getCrmMusteriDVO() {
        return crmMusteriDVO;
    }

    public void setCrmMusteriDVO(CrmMusteriDVO crmMusteriDVO) {
        this.crmMusteriDVO = crmMusteriDVO;
    }

    public AkilliKartWSDVO akilliKartWSDVO;

    public AkilliKartWSDVO getAkilliKartWSDVO() {
        return akilliKartWSDVO;
    }

    public void setAkilliKartWSDVO(AkilliKartWSDVO akilliKartWSDVO) {
        this.akilliKartWSDVO = akilliKartWSDVO;
    }
}
