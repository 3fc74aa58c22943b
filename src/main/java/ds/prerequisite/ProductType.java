package ds.prerequisite;

/**
 * Fixed set of product constants, each with a numeric id and a display name; new instances come
 * only from the private constructor.
 */
public class ProductType {
    /** * Product unknown */
    public static ProductType TYPE_UNKNOWN = new ProductType(0, "Unknown");
    /** * Client product */
    public static ProductType TYPE_CLIENT = new ProductType(1, "DS-Client");
    /** * BLM Archiver product */
    public static ProductType TYPE_BLM = new ProductType(2, "BLM Archiver");
    /** * BLM DataCenter product */
    public static ProductType TYPE_BLM_DATACENTER = new ProductType(3, "BLM Archiver DataCenter");
    /** * Billing product */
    public static ProductType TYPE_BILLING = new ProductType(4, "DS-Billing");
    /** * DS-System product */
    public static ProductType TYPE_SYSTEM = new ProductType(5, "DS-System");
    /** * DS-System DataCenter product */
    public static ProductType TYPE_SYSTEM_DATACENTER = new ProductType(6, "DS-System DataCenter");
    /** * BLM Export-counter product */
    public static ProductType TYPE_BLM_EXPORT_COUNTER = new ProductType(7, "BLM Export Counter");
    /** * License product */
    public static ProductType TYPE_LICENSE = new ProductType(8, "DS-License");
    /** * Web Portal product */
    public static ProductType TYPE_PORTAL = new ProductType(9, "Web Portal");
    /** * Java client product */
    public static ProductType TYPE_JAVA_USER = new ProductType(10, "Java DS-User");

    private int product_type;
    private String product_name;

    /*  private constructor */
    private ProductType(int t, String n)  {
	product_type = t;
	product_name = n;
    }

    /**
     * get the product name as a string
     * @return the product name
     */
    public String getProductName()  {
	return product_name;
    }

    /* comparison with other instance */
    public boolean equals(ProductType that) {
	// Equality is by numeric id alone; the display name is not compared.
	if ( this.product_type == that.product_type) return true;
	return false;
    }
}
