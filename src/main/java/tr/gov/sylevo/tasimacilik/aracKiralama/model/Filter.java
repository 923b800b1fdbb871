/*
 * Groups the string lists a search can be narrowed by, one list per criterion; it is visible only
 * within this package.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model;

import java.util.ArrayList;

class Filter {
    public ArrayList<String> brandList;
    public ArrayList<String> modelList;
    public ArrayList<String> classList;
    public ArrayList<String> transmissionList;
    public ArrayList<String> fuelList;
    public ArrayList<String> vendorList;
    public ArrayList<String> deliveryType;
}
