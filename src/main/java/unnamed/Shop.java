/*
 * Plain mutable record of one shop's ids and contact details, without validation.
 */
package unnamed;

public final class Shop {
    public long shopId;
    public long advertiserId;
    public String shopName;
    public String shopAddress;
    public String shopPhone;
}
