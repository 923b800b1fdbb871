/*
 * Holds, as one HTML string, the Turkish-language terms of sale and carriage for train tickets,
 * meant to be shown to a user as a legal text. The sections cover the carriage contract, tickets
 * and ticket types, sale time windows, e-tickets, ticket validity, fares and discounts, free
 * travel, cards and season passes, changes, refunds and open tickets. The string is built from
 * adjacent literals joined with "+", so it is fixed when the class is initialised. The class only
 * stores this text: the percentages, deadlines and limits it states are displayed, not computed or
 * enforced by anything here. The field is public, static and not final, so it is one shared value
 * that any code may reassign, and every later reader sees the last assignment.
 */
package tr.gov.sylevo.tasimacilik.utility;

/**
 * The class has no methods and declares no constructor, so the text is read directly as
 * SatisSozlesmesi.Content_Satis_Sozlesmesi without creating an instance. The implicit public
 * constructor still allows instances, but they carry no state of their own. The literals contain
 * Turkish letters and typographic quotes, so the source must be compiled with the same encoding
 * the file is saved in, such as UTF-8, or those characters will be garbled. The "\n" and "\t"
 * escapes between tags only lay out the markup, since an HTML view collapses them into ordinary
 * whitespace.
 */
public class SatisSozlesmesi {
    /**
     * The value is an HTML fragment, not plain text. It must be shown in a view that renders HTML,
     * or the tags, inline styles and &nbsp; entities will appear literally.
     */
    public static String Content_Satis_Sozlesmesi="<div class=\"container hold\">\n" +
            "\n" +
            "        \n" +
            "            <p style=\"text-align:justify\"><strong>Satış ve Taşıma Kuralları</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Taşıma Sözleşmesi</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">TCDD TAŞIMACILIK A. Ş. tarafından belirlenen şartlar ve kurallar altında biletini alan veya TCDD TAŞIMACILIK A. Ş. ’nin taşıma için geçerli kabul ettiği yolculuk belgesine sahip olan her yolcu TCDD TAŞIMACILIK A. Ş. ile bir sözleşme yapmış sayılır.<br>\n" +
            "Buna göre; TCDD TAŞIMACILIK A. Ş. yolcuyu bir çıkış noktasından, bir varış noktasına belirlediği koşullar dahilinde taşımayı taahhüt eder. Yolcu ise TCDD TAŞIMACILIK A. Ş. taşıma ile ilgili kuralları kabul etmiş sayılır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Akdedilen “Taşıma sözleşmesi”, genellikle talep edilen yolculuk için belirlenen şartlarda geçerli olan, kağıt ve/veya elektronik ortamda düzenlenen belge (bilet olarak adlandırılacaktır) ile teyit edilir. Bilet bu tarifenin uygulama alanı içinde bulunan her türlü yolculuk için, mutlaka düzenlenir. Sözleşme, yolcunun biletinde belirtilen çıkış noktasında ilgili trene veya vasıtaya binişi ile başlar ve varış noktasında trenden veya vasıtadan inişi ile sona erer.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bir bilet aksi ispat oluncaya kadar, taşıma şartlarının kabul edildiğinin kanıtıdır. Her türlü itilafta TCDD TAŞIMACILIK A. Ş. satış sistemi kayıtları esas alınır yolcu bu hükmü kabul etmiş sayılır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">TCDD TAŞIMACILIK AŞ’den kaynaklanmayan olağanüstü durumlar(mücbir sebep vb.) sebebiyle veya demiryolu trafiğinde güvenlik ile ilgili zorunlulukların ortaya çıkması durumunda taşıma sözleşmesi geçerliğini yitirmiş sayılır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Özel koşullara tabi yolculuklarda veya en az iki ayrı taşıma aracı ile yapılan taşımalarda, biletler varış yerine uygun olarak birden fazla seyahati kapsayacak şekilde tek bir bilet, her seyahat için ayrı ayrı biletler olarak da düzenlenebilir. Taşıma özel koşullarında açıkça belirtilmek koşulu ile tek bir bilet de birkaç taşıma sözleşmesini de içerebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Yapılacak olan yolculuklarda tren ile birlikte otobüs, gemi, banliyö treni, v.b diğer ulaştırma vasıtaları da kullanılacaksa bu vasıtalarla yapılacak seyahatler ile ilgili olarak, kullanılan taşıma aracının tabii olduğu yasa ve tarife hükümleri uygulanır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Bilet</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bilet, TCDD TAŞIMACILIK AŞ’nin satış kanalları ile doğrudan, yetkili kıldığı acenteler vasıtası ile dolaylı olarak, her yolculuk için kişiye mahsus kağıt veya elektronik ortamda düzenlenen ve geçerlik şartlarında yolcunun seyahatini sağlayan belgedir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Seferin ve yolcunun niteliğine göre düzenlenen bazı kartlar veya belgeler de bilet yerine geçer.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Her biletin bir ücreti ve geçerlik şartları ve özel koşulları bulunur ve yolcunun taşınması, seyahat ücretinin önceden ödenmesi koşuluyla gerçekleştirilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">E-Biletler için sistemden alınan mail çıktılarında da seferin özelliğine göre yukarıdaki bilgiler yer alır. Anahat ve YHT trenlerine yapılan bilet satışlarında,gönderilen bilgi SMS’leri de bilet yerine geçer.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Biletlerin üzerinde yer alması gereken bilgiler, seyahatin özelliği, yolcunun niteliği ve satış kanallarına göre değişiklik gösterebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Bilet Türleri</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Değişiklik ve iade hakkına göre ücretlendirilen 2 tür bilet bulunmaktadır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bunlar;</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Standart Bilet</strong>: Trenin hareketine 5 dakika kalıncaya kadar alınabilen, iade hakkı bulunmayan 1 kez değişiklik ve açık bilete çevrilme hakkı veren bilettir. Bu biletlerde tarife indirimleri geçerlidir.<br>\n" +
            "<strong>Esnek Bilet:</strong> 3 kez değişiklik, iade ve açık bilete çevrilme hakkı veren biletlerdir. Standart Bilet ücretinden biraz fazla ücret ile satılır. Bu biletlerde tarife indirimleri geçerlidir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">* Farklı bilet tipi uygulması bugün itibari ile sadece YHT hatlarında uygulanmaktadır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Biletlerin Satış Süreleri</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Özel durumlar hariç olmak üzere;</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><span style=\"font-size:11pt\"><span style=\"font-family:Calibri,sans-serif\"><span style=\"font-size:12.0pt\"><span style=\"color:black\">YHT ve Anahat trenlerinde seyahatin başlama tarihinden <strong><u>30 gün</u></strong> öncesine kadar rezervasyon ve bilet satışına başlanır.</span></span></span></span><br>\n" +
            "Bölgesel tren biletleri seyahat gününde satılır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bilet satış işlemi işlem talebi, gişelerden seferin seçilen çıkış istasyonundan harekete başlamasından 5 dakika öncesine kadar, diğer satış kanallarından (internet, mobil, çağrı merkezi vb) seferin seçilen çıkış istasyonundan harekete başlamasından 15 dakika önceye kadar yapılabilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>İstisnai durum:</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Yapılmakta olan demiryolu hat inşaatlarından veya TCDD TAŞIMACILIK AŞ’den kaynaklanan çeşitli işletme zorunluluklarından dolayı, bazı sefer ve bilet tipleri satışında kısıtlamalar olabilir. Seferlere ait biletlerin rezervasyon ve satışa açılma zamanı değişebilir. Bu nedenle yolcular biletlerini talep etmeden önce TCDD TAŞIMACILIK AŞ’nin internet sitesinden ve satış kanallarından uyarıları takip ederek bilet taleplerini yapmalıdır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">TCDD TAŞIMACILIK AŞ&nbsp;bilet satışını yapacağı gar, istasyon, durakları, satış ofislerini ve çalışma saatlerini ilgili işyerlerinden ve internet sitesinden ilan eder.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">TCDD TAŞIMACILIK AŞ&nbsp;, parkur, sefer, zaman, indirimlere ait bilet satış uygulamalarını ve kurallarını, değiştirebilir, kısıtlayabilir, iptal edebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Biletlerin Düzenlenmesi</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Genel olarak biletler yolcuların emniyetli olarak trenlere kabulü için seferin başlamasından 15 dakika öncesine kadar satın alınmış olmalıdır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Biletler, yolcunun niteliğine, seferin özelliğine, biletin ve indirimin türüne, satış kanalları ve satış ofislerine göre farklı şekillerde düzenlenebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Yolcu biletini satın alırken talep ettiği seyahatine ait bilgileri ( tarih, saat, sefer, çıkış istasyonu, varış istasyonu, indirim v.b.) ve kişisel bilgilerini( adı soyadı veya T.C. no.su, iletişim bilgisi, v.b.) verebilmelidir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Biletini satın alan yolcu, biletini kontrol ederek isteklerine uygun düzenlendiğinden emin olmalıdır. Bilet satın alındıktan sonra yolcunun artık hiçbir talebi dikkate alınmaz.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bilet satış esnasında yolcunun cinsiyet beyanında bulunulması gerekmektedir. Doğru cinsiyet beyanı yolcunun sorumluluğundadır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Biletler, yolculara belirtilen seyahat sınıfında ayrılan yerde(varsa) seyahat hakkı verir. Her yolcu sadece bir koltuğu işgal edebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Biletin ve bilet yerine geçen belgelerin muhafaza sorumluluğu yolcuya aittir. Yolcu bileti satın aldıktan sonra bileti ile bilgileri ibraz /ispat edebilmelidir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">E-Bilet ile seyahat edecek yolcu, biletini ispat edemez ise yeni bir bilet alır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bazı biletlerin ,seyahatten önce onaylanması veya geçerli kılınması gerekmektedir. Bu tür onay veya geçerlik işlemi yapılmayan biletler geçerli değildir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Biletini herhangi bir nedenle kaybeden veya ispat edemeyen yolcular satış esnasında verdiği kişisel bilgilere dayalı olarak biletini ücretsiz yazdırabilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">İstisnai durum</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">İşletme zorunluluğu nedeniyle trenin duruşu olan bazı işyerlerine ait satış ofislerinden (gişelerden )bilet satışı yapılmayabilir. Bu yerlerden, uygun trene kabul edilen yolcular trene bindikten sonra bilet kontrol görevlisine müracaat ederek biletlerini alması gerekmektedir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>E-Biletler</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">E-Bilet; yolcunun seyahat taleplerine uygun olarak biletini elektronik ortamda alabildiği, taşıma belgesidir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Satış sonunda yolculara, seyahate ait bilgiler ve bir barkod “bilgi notu “olarak yazdırılabilir şekilde verilir ve bu bilgiler SMS ile de teyit edilir. Bilgi notu trenmatiklerden bilet formatında verilebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">E –Biletler YHT ve anahat trenlerinin numaralı vagonlarına satılır ,isme düzenlenir kişiseldir, devredilemez.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Yolcu trene sistemden aldığı ”bilgi notu” ile birlikte resimli bir kimlik (nüfus cüzdanı, ehliyet, pasaport v.b.) ile binmelidir. Yolcu,kontrol noktaları ve trenlerde, E-Bilet satışına ait bilet –PNR numarası, barkod, TC kimlik numarası, adı soyadı v.b satış esnasında verdiği bilgileri ibraz edebilmelidir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">E- biletler, belirli şartlara göre değiştirilebilir ve/veya iade edilebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">TCDD TAŞIMACILIK A. Ş. kendi kusuru olmaksızın işlemin kesintiye uğraması, tamamlamaması, hata, kesinti, silinme, kayıp, işlemin ve iletişimin gecikmesi kesilmesi, virüs, izinsiz olarak kullanıcının bilgisayarına girilmesi, değiştirilmesi veya kullanılması konusunda herhangi bir sorumluluk kabul etmez. E-bilet bilgileri TCDD TAŞIMACILIK A. Ş. satış sisteminde saklanır ihtilaf halinde aksi kanıtlanıncaya kadar TCDD TAŞIMACILIK A. Ş. sistem kayıtları geçerlidir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">E-Bilet sistemini kötü amaçlı kullanan yolcu, tespiti halinde bu sistemi kullanmaktan men edilebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Elektronik ortamda düzenlenen e-biletlerde ihtilaf söz konusu olduğunda biletin fiziki (maddi) bilete çevrilerek gerekli müracaatların yapılması gerekmektedir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Biletlerin Geçerliliği</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Yolcunun, bindiği seferde geçerli bir bileti olmalıdır. Biletlerin geçerliği seferlerin türüne göre değişiklikler gösterebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>YHT, Anahat Trenlerinde Biletlerin Geçerliği</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Genel olarak YHT ve anahat trenlerinde, biletler satıldığı tarih, sefer, vagon ve yer numarasında geçerlidir; başka bir tarih ve seferde kullanılamaz. YHT ve anahat trenlerinde numarasız vagonlara yapılan satışlara ait biletler, biletin üzerinde belirtilen tarih ve seferde geçerlidir. Yolcu kontrollerde biletini ispat edebilmesi yeterlidir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Bölgesel Tren Biletlerinin Geçerliği</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bölgesel tren biletleri, yolculuk mesafesine bağlı olarak bölge, saat, gün ve sefer veya seferler bazında geçerlidir. Bölgesel tren seyahatlerinde fiziki bilet ibrazı zorunludur. Geçerlik süresi içinde kullanılmayan bölgesel tren biletleri ile ilgili yolcu herhangi bir hak talebinde bulunamaz.<br>\n" +
            "Bölgesel tren biletleri tek yön bileti ise satıldığı gün, gidiş-dönüş bileti ise gidiş bileti satıldığı gün , dönüşü ertesi gün dahil geçerlidir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Bilet Ücreti</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bilet ücreti, yolcunun ve seyahatinin özelliğine göre belirlenen seyahat ücreti ile talep edilen hizmet ücretlerinin toplamı varsa indirimlerin eksiltilmesi ile oluşur.<br>\n" +
            "Yolcu için oluşan bilet ücreti, indirimlerin eksiltilmesi ve alınan hizmet ücretlerinin ilavesi ile bilet üzerinde fiyata dâhil edilerek gösterilir.<br>\n" +
            "Yolcu için oluşan ücretler TCDD TAŞIMACILIK A. Ş. tarafından belirlenen en az taşıma ücretinden aşağı olamaz. En az taşıma ücreti, her tren türü için farklı belirlenmiştir. Hesaplamalar sonucu oluşan her türlü ücret üst 0,50 TL’na yuvarlanır.<br>\n" +
            "Bilet satışlarında oluşan ücretler talep edilen seyahat için biletin satın alındığı tarihte geçerli olandır. Daha sonra yapılacak fiyat ayarlamaları satın alınan bilete uygulanmaz.</p>\n" +
            "\n" +
            "<p style=\"margin-left:0cm; margin-right:0cm; text-align:justify\"><strong><span style=\"font-size:18px\">Şirketimiz YHT ve Anahat trenlerinde halen uygulanmakta olan indirimler;</span></strong></p>\n" +
            "\n" +
            "<p style=\"margin-left:0cm; margin-right:0cm\"><span style=\"font-size:12pt\"><span style=\"background-color:white\"><strong><span style=\"font-size:10.5pt\"><span style=\"color:#2e3346\">Tarife indirimleri</span></span></strong></span></span></p>\n" +
            "\n" +
            "<ol>\n" +
            "\t<li style=\"text-align:justify\"><span style=\"font-size:11pt\"><span style=\"background-color:white\"><span style=\"font-family:Calibri,sans-serif\"><span style=\"font-size:10.5pt\"><span style=\"color:#2e3346\">Gidiş-Dönüş bileti alanlara %15: Aynı çıkış – varış istasyonları arasında satışa açık trenler ile yapılan gidiş-dönüş seyahatlerinde uygulanır. Yolcularımız isterlerse seyahatlerinde farklı trenler ( YHT-Anahat), farklı mevkiler (1 ve 2. Mevkiler) ve farklı vagonlar (yataklı, örtülü kuşetli vb.) seçebilirler.</span></span></span></span></span></li>\n" +
            "\t<li style=\"text-align:justify\"><span style=\"font-size:11pt\"><span style=\"background-color:white\"><span style=\"font-family:Calibri,sans-serif\"><span style=\"font-size:10.5pt\"><span style=\"color:#2e3346\">Genç %15: 13-26 yaşları arasında bulunan gençler faydalanabilmektedir</span></span></span></span></span></li>\n" +
            "\t<li style=\"text-align:justify\"><span style=\"font-size:11pt\"><span style=\"background-color:white\"><span style=\"font-family:Calibri,sans-serif\"><span style=\"font-size:10.5pt\"><span style=\"color:#2e3346\">Öğretmen% 15: Milli Eğitim Bakanlığına bağlı veya bu bakanlık tarafından onaylanmış her derece ve türdeki resmi ve özel okullarda halen çalışan tüm öğretmenlere (Müdür, müdür yardımcısı dahil), Yükseköğretim kuruluşlarında (üniversite, fakülte, enstitü, yüksekokul, konservatuar, meslek yüksekokulu, uygulama ve araştırma merkezlerinde) çalışan tüm öğretim elemanlarına, Türk uyruklu olup yabancı ülkelerde çalışan öğretmenlere uygulanmaktadır.</span></span></span></span></span></li>\n" +
            "\t<li style=\"text-align:justify\"><span style=\"font-size:11pt\"><span style=\"background-color:white\"><span style=\"font-family:Calibri,sans-serif\"><span style=\"font-size:10.5pt\"><span style=\"color:#2e3346\">60-64 yaş arası yolcular % 15: 60-64 yaş aralığında olan yolculara uygulanmaktadır.</span></span></span></span></span></li>\n" +
            "\t<li style=\"text-align:justify\"><span style=\"font-size:11pt\"><span style=\"background-color:white\"><span style=\"font-family:Calibri,sans-serif\"><span style=\"font-size:10.5pt\"><span style=\"color:#2e3346\">Yerli ve yabancı Basın Kartı sahipleri %15: Yerli ve yabancı basın mensuplarına Cumhurbaşkanlığı İletişim Başkanlığınca verilen karta sahip yolcular için geçerlidir.</span></span></span></span></span></li>\n" +
            "\t<li style=\"text-align:justify\"><span style=\"font-size:11pt\"><span style=\"background-color:white\"><span style=\"font-family:Calibri,sans-serif\"><span style=\"font-size:10.5pt\"><span style=\"color:#2e3346\">Personel %20: Çalışan TCDD/TCDD Taşımacılık A.Ş ve diğer Bağlı Ortaklık Personeli, eşi, çocukları ile bunların emeklisi ve eşine uygulanmaktadır</span></span></span></span></span></li>\n" +
            "\t<li style=\"text-align:justify\"><span style=\"font-size:11pt\"><span style=\"background-color:white\"><span style=\"font-family:Calibri,sans-serif\"><span style=\"font-size:10.5pt\"><span style=\"color:#2e3346\">Çocuk %50 : 7-12 yaş arası çocuklar için uygulanmaktadır. (Ayrı bir yer istenmemek koşuluyla 0-6 yaş çocuklar ücretsiz seyahat edebilir.)</span></span></span></span></span></li>\n" +
            "\t<li style=\"text-align:justify\"><span style=\"font-size:11pt\"><span style=\"background-color:white\"><span style=\"font-family:Calibri,sans-serif\"><span style=\"font-size:10.5pt\"><span style=\"color:#2e3346\">65 Yaş ve üzerindeki yolcular %50: YHT, Anahat trenlerinde 65 yaş ve üstü yolcular yararlanabilmektedir.</span></span></span></span></span></li>\n" +
            "\t<li style=\"text-align:justify\"><span style=\"font-size:11pt\"><span style=\"background-color:white\"><span style=\"font-family:Calibri,sans-serif\"><span style=\"font-size:10.5pt\"><span style=\"color:#2e3346\">Askeri yolcu% 15: Türk Silahlı kuvvetlerinde halen çalışmakta bulunan subay, astsubay ve askeri memurlara, NATO’nun askeri görevlilerine, uzman, uzatmalı çavuş, onbaşı ve erlere (sevk muhtırasız biletle yapacakları seyahatlerde) uygulanmaktadır.</span></span></span></span></span></li>\n" +
            "</ol>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Ücretsiz Taşımalar</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Uluslar arası anlaşmalar ve yasalar gereği yapılan taşımalardır. İlgili kanunlarca kendilerine ücretsiz seyahat hakkı tanınan yolcular, yolcu trenlerinde yapacakları seyahatlerde<br>\n" +
            "T.C. Aile, Çalışma&nbsp; ve Sosyal Hizmetler Bakanlığı tarafından verilen, üzerinde “SERBEST” yazılı Ücretsiz Seyahat Kartlarını ibraz ederek,</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Engelli yolcular;</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">-Başbakanlık &nbsp;Özürlüler İdaresi Başkanlığınca verilen engelli kimlik kartları,</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">-T.C. Aile, Çalışma&nbsp; ve Sosyal Hizmetler Bakanlığınca verilen engelli kimlik kartları,</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">-Ağır Engelliler için T.C. Aile, Çalışma&nbsp; ve Sosyal Hizmetler Bakanlığınca verilen ”Ulaşımda Refakatçi Hakkı Vardır”ibareli kimlik kartı,</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">-Engel oranı bulunan Nüfus Hüviyet cüzdanı göstererek,</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Yabancı demiryolu idareleri ile yapılan anlaşmalar gereği, yabancı demiryolu çalışanları permi belgelerini ibraz ederek,</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">ücretsiz seyahat edebilirler.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bu indirimlerden faydalanmak isteyen ve gerekli özelliklere sahip yolcular, ilgili kurumdan alınmış ve TCDD Taşımacılık A.Ş. tarafından kabul görmüş belgeleri satış anında ve kontrollerde ibraz etmesi gerekir. Aksi halde “trende bilet” hükümleri uygulanır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">İndirimin uygulanabilmesi için gerekli belgeler, seyahat edebilecek seferler, sınıflar, ayrılacak yer sayısı ve satış kuralları yasalarda ayrı bir hüküm yoksa TCDD Taşımacılık A.Ş. tarafından belirlenir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bazı durumlarda yasa gereği yapılacak ücretsiz seyahatten faydalanacak yolcuların TCDD Taşımacılık A.Ş. Müşteri ilişkileri yönetim sisteminde veya bağlı bulunduğu kurumda kaydının olması aranır. Yolcunun kaydı yoksa indirimlerden faydalanamaz.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Kanuni indirimlerle yapılacak yolculuklarda, indirim hakkı sadece seyahat ücretini kapsar. Yolcu tarafından talep edilen hizmete ait ücret ayrıca tahsil edilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Kartlar</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">TCDD TAŞIMACILIK A. Ş. devamlı seyahat eden yolcuların kolaylıkla seyahatinin sağlanması, bazı indirimlerden faydalanabilmesi için kartlar düzenleyerek satışa sunar.<br>\n" +
            "Kartlar TCDD TAŞIMACILIK A. Ş. tarafından belirlenen satış kanallarından satın alınabilir ve düzenlenebilir.<br>\n" +
            "Kartlar, genel olarak isme mahsus ve/veya fotoğraflı olarak düzenlenir. Bazı kartların düzenlenmesinde kanıtlayıcı resmi belgenin ibrazına tabiidir.<br>\n" +
            "İsme mahsus kartların düzenlenmesi için kişinin kimliğini kanıtlayıcı bir resmi belgenin(kimlik, ehliyet, pasaport gibi) ibrazı gerekir. Kartların satışı sırasında yolcunun, TCDD TAŞIMACILIK A. Ş. Müşteri yönetim sistemine kaydı zorunludur.<br>\n" +
            "İsme mahsus düzenlenen kartlar devredilemez, birden fazla kişiye seyahat hakkı vermez. Kurumsal anlaşmalar dâhilinde düzenlenen kartlar, geçerlik şartlarında, hamiline seyahat hakkı sağlar<br>\n" +
            "Kontrollerde bir yolcunun tahrif edilmiş, kendisine ait olmayan bir kartla bilet almış olduğu tespit edilirse TCDD TAŞIMACILIK A. Ş. görevlileri hiçbir uyarı yapmadan ve iade ücreti ödemeden ve karta el koyar. Bu durumdaki yolcuya kartın özelliğine göre “trende bilet” kesilir, kart sahibi kişinin bir daha kart kullanımı engellenebilir. Herhangi bir nedenle çaldırılan veya kaybedilen kartlar yeniden düzenlenmez, ücret iadesi yapılmaz.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Seyahat Kartları ve Abonmanlar</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Seyahat kartları ve Abonmanlar, talep edilen parkurlarda çalışan sefer türlerinde kullanılmak üzere satılır, sahibine geçerlik şartlarında seyahat hakkı sağlar.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Seyahat kartları ve Abonmanlar için satış şartlarını TCDD TAŞIMACILIK A. Ş. belirler. Yolcu durumuna en uygun seyahat kartını ve abonmanı satın alır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Seyahat kartları ve Abonman sahipleri, yer numarası ile seyahat edilen trenlere, numara alarak binmek zorundadır. Abonmanın çeşidine göre yer numarası taleplerinde veya rezervasyonlarda ek bir ücret alınabilir.<br>\n" +
            "Abonman kartları, daha düşük sınıflarda ve seferlerde aynı parkur ve geçerlik şartlarında kullanılabilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Yolculuk esnasında kartın geçerlilik haklarının sona ermesi durumunda kart varışa kadar geçerlidir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Teşkilatında hem numaralı hem numarasız vagon bulunan anahat trenlerinde abonman sahibi yolcu geçerli abonmanı ile numarasız vagonda seyahat edebilir. Bu durumdaki abonman sahibi ayakta seyahati kabul etmiş olur.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Anahat ve YHT trenlerinde abonman kart ile yer alabilmek için aynı gün,bir gidiş bir dönüş hakkı verilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bölgesel tren abonmanlarına sahip yolcular, bölgesel trenlere abonmanın geçerlilik şartları dâhilinde herhangi bir işlem yapmadan doğrudan binebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Bilet Değiştirme</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Değiştirme, seyahate ait bilgilerin kısmen veya tamamen yolcunun talebi doğrultusunda düzeltilmesi işlemidir. İşlem, yeni bir biletin verilmesi ile sonuçlanır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Değiştirme, prensip olarak ilk taşıma sözleşmesinin feshi ve yeni bir sözleşmenin kabul edilmesi anlamına gelir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Sadece YHT ve anahat trenlerine satılan biletler bilet tipi kuralları dahilinde dahilinde değiştirme yapılabilir. Bölgesel trenlere satılan biletlere değiştirme yapılamaz.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Değişiklik işlem talebi, gişelerden seferin çıkış istasyonundan harekete başlamasından 15 dakika öncesine kadar, diğer satış kanallarından (internet, mobil, çağrı merkezi vb) seferin çıkış istasyonundan harekete başlamasından 30 dakika önceye kadar yapılabilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Trenin tehirli olması sebebiyle yapılacak değişiklik işlemi talebi, sadece istasyon gişelerine veya istasyonda görev yapan temsilciliklere yapılır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Değiştirme işlemleri, kesintiler ve bedelin geri ödenmesi belirli kurallara göre yapılmaktadır. Biletlerin değiştirilmesi ile ilgili satışta belirtilen kısıtlayıcı kurallar olabilir. Rezervasyon veya satış anında yolcu bileti ile ilgili değişiklik haklarının olup olmadığını sorgulamalıdır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Biletlerde değişiklik işlemi, üç işlem ile sınırlandırılmıştır. Bu hakkı her ne şekilde olursa olsun kullanılan biletler için başka bir değişiklik işlemi yapılmaz. Biletler iade alınmaz.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Grup biletlerinde değişiklik işlemi yapılamaz. Bilet, iade kurallarına göre iade edilerek yeni bilet düzenlenir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Yapılan işlem sonucunda oluşan yeni bilet ücreti, eski bilet ücretinden fazla ise aradaki fark tahsil edilir. Oluşan yeni bilet ücreti, önceki bilet fiyatından daha düşük ise ise aradaki fark ödeme yapılan kanaldan iade edilir. Eğer bilet alınırken parçalı bir ödeme kullanılmışsa iade talebi halinde açık bilet kuponuna çevrilebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Değiştirme işleminde hesaplamalar sonucu oluşan her türlü ücret üst 0,50 TL’na yuvarlanır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Operasyonel nedenlerle Tren dizileri veya saatlerinde değişiklikler olması durumunda mümkün ise yolcularımızın biletleri yenisi ile değiştirilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Değişikliğin mümkün &nbsp;olmadığı durumlarda yolcularımızın ilk biletleri iade edilerek bilet ücretleri ödeme kanallarına göre kesintisiz olarak iade edilir. Bu durumda İnternet sitesi, çağrı merkezi ve mobil uygulamalardan kredi kartı ile tahsil edilen bilet bedelleri aynı kredi kartına miktarı kadar iade edilir. İade bedelleri kişinin kredi kartı anlaşmasına göre bankası tarafından hesabına belirli bir süre sonra yansıtılır. Nakit ücretler ve açık bilet ile ödenen ücretler nakit ödeme kuponuna çevrilerek 180 gün içinde her hangi bir TCDD TAŞIMACILIK A. Ş. gişesinden tahsil edilebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Hesaplı veya bir promosyona bağlı olarak satılan biletler aynı şartlarda yeni bilet ile değiştirilir.Bu mümkün olmaz ise bilet kesintisiz iade edilir.Yolcu herhangi bir hak talep edemez.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Gidiş-Dönüş Biletlerinin Değişiklik Esasları:</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Sistemimizden satın alınan Gidiş-Dönüş biletlerinden, değişiklik hakkı bulunan standart ve esnek biletlerin yalnızca gidişi veya dönüşü (Gidişi kullanılmadan) değiştirilemez. Seyahatin gidiş kısmı tamamlandıktan sonra dönüş bileti değişiklik işlemine tabi tutulabilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bilet kullanılmadan yapılan değişiklik işleminde hem gidiş hem de dönüş aynı anda değiştirilmelidir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Bilet İade ve Açık Bilet</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">İade, bir biletin tamamen iptalidir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Sadece YHT ve anahat trenlerine satılan biletler kurallar dahilinde iade alınır. Bölgesel trenlere satılan biletler iade alınmaz. YHT trenerde sadece esnek bilet tipi olarak alınan biletler iade edilebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bilet iade işlemi, yetki verilmiş satış kanallarından yapılabilir. Biletin satışında, iadesi ile ilgili kısıtlayıcı hüküm varsa iade yapılmaz. Yolcu biletini satın alırken iade haklarını sorgulamış ve şartları kabul etmiş sayılır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">İade işlem talebi, gişelerden seferin çıkış istasyonundan harekete başlamasından 15 dakika öncesine kadar, diğer satış kanallarından (internet, mobil, çağrı merkezi vb) seferin çıkış istasyonundan harekete başlamasından 30 dakika önceye kadar yapılabilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Hareket etmiş trene ait satılmış biletlere iade işlemi yapılmaz. Geciken trenlere ait biletlerin iade işlemi ise sadece TCDD TAŞIMACILIK A. Ş. gar ve istasyon satış ofislerinden yapılır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">TCDD TAŞIMACILIK AŞ’den kaynaklanan nedenlerle tamamen veya kısmen kullanılamayan tüm biletler ve gecikmeden dolayı kaçırılan aktarmalı seyahatlere ait biletler kesinti yapılmadan iade alınır. Bu biletlere ait bedeller istenirse açık bilet kuponuna çevrilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">YHT Ve anahat trenlerine satılan biletlerin iadesinde, yolcudan biletle ilgili bilgiler ve kimlik istenir. E- biletlerin TCDD TAŞIMACILIK AŞ&nbsp;satış ofislerinden iadesinin talebi halinde de yolcudan kimlik ispatı istenir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">İspat ve ibraz edilemeyen, kaybolan veya çalındığı veya daha önce kullanıldığı tespit edilen biletlerin iadesi yapılmaz.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bir indirime bağlı olarak alınmış biletlerin iadesinde, yapılan indirim geri alınarak kalan ücret iade edilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Gidiş –Dönüş biletlerinde sadece dönüş kısmı iade edilecekse, seyahatin tamamı için yapılan indirim geri alınır, yolcunun ödediği ücretten düşülerek kalan miktar iade edilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Grup biletlerinde, bireysel iade talepleri kabul edilmez. İade talebi grup yöneticisi tarafından yapılır.İade gruptaki tüm biletleri kapsar.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Açık bilet yolcunun talebi halinde veya değişiklik iade hakkı olmayan biletlerin</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Kesintiler ve Bedelin Geri Ödenmesi</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Kesinti, satışı yapılan yerlerin, tekrar satışının yapılamaması nedeni ile kaybedilen geliri karşılamak için yapılır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Biletin satışında, iade işlemleri ile ilgili sınırlayıcı bir hüküm yoksa seferin türü ve gününe bağlı olarak bir kesinti yapılır ve geri kalan bedel ödeme yapılan kanaldan yolcuya iade edilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Kredi kartı ile alınan biletlerin iade bedeli, kullanılan kredi kartına yapılır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Karma ödeme kullanılarak yapılan satışlarda iadeden sonra geri kalan bedelin ödenmesi açık bilete çevirme şeklinde yapılır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Küçük gruplara ait grup biletinin iadesinde, iade bedeli, grup yöneticisine ve ödeme yapılan kanaldan yapılır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Anahat ve YHT Biletlerinde Yapılacak Kesintiler;</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">İade talebi, seferin başlama gününe kadar %10<br>\n" +
            "İade talebi, seferin başlama günü yapıldığında %20</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Kesinti yapılır.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Bölgesel tren biletleri iade edilemez.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\"><strong>Açık bilet ve kullanımı</strong></p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Yolcunun talebi halinde değiştirme veya iade edeceğiniz biletleri “iade kesintisi” yapılmadan altı ay geçerli AÇIK BİLET ‘e dönüştürülebilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Açık biletler, YHT ve Anahat trenlerinde , parkur ve tren ayrımı olmaksızın, bilet alınırken, ücret ödeme ekranında ‘açık bilet kullan’ butonu tıklanarak çıkan ekranda açık bilet numarası eklenmek sureti ile para yerine kullanılabilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Açığa alma işlem talebi gişelerden seferin çıkış istasyonundan harekete başlamasından 15 dakika öncesine kadar, diğer satış kanallarından (internet, mobil, çağrı merkezi vb) seferin çıkış istasyonundan harekete başlamasından 30 dakika önceye kadar yapılabilir.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Açık biletlerin, geçerlilik süresi dolduğunda, tamamını veya bir kısmı herhangi bir bilet satın alınırken kullandığında açık bilet bedelinin tamamı geçerliliğini yitirir ve varsa kalan bedel hiç bir şekilde iade edilmez.</p>\n" +
            "\n" +
            "<p style=\"text-align:justify\">Açık biletle satın alınan biletlerin değişiklik ve iade hakkı bulunmamaktadır.</p>\n" +
            "\n" +
            "\n" +
            "        \n" +
            "\n" +
            "\n" +
            "    </div>";


}
