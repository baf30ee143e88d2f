/*
 * Carries a purchasable service's pricing and catalog data, plus the quantity the client chose, as
 * plain fields set from outside. Identity is the service id alone: equals and hashCode use only
 * serviceID. Two objects with the same id but different prices or quantities are therefore equal
 * and take one slot in a HashSet or map.
 */
package com.weldaza.fma.model;

/**
 * A service (pricing option) the studio sells online. The quantity is the number the client has
 * picked in the list.
 */
public class Service {

    private String serviceID;
    private Double price;
    private Double onlinePrice;
    private Double taxRate;
    private Long productID;
    private Long categoryID;
    private String name;
    private Integer count;
    private String description;
    private Long typeGroupID;
    private String typeGroup;
    private Double taxIncluded;
    private String locationID;
    /**
     * appliedPromo and priceWithPromo have getters but no setters in this class, so they stay null
     * unless filled by reflection-based mapping.
     */
    private String appliedPromo;
    private Double priceWithPromo;
    /**
     * A primitive int, so it starts at 0 rather than null. It takes no part in equals or hashCode,
     * so changing it never moves a service within a hashed collection.
     */
    private int quantity;

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getOnlinePrice() {
        return onlinePrice;
    }

    public void setOnlinePrice(Double onlinePrice) {
        this.onlinePrice = onlinePrice;
    }

    public Double getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(Double taxRate) {
        this.taxRate = taxRate;
    }

    public Long getProductID() {
        return productID;
    }

    public void setProductID(Long productID) {
        this.productID = productID;
    }

    public Long getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(Long categoryID) {
        this.categoryID = categoryID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getTypeGroupID() {
        return typeGroupID;
    }

    public void setTypeGroupID(Long typeGroupID) {
        this.typeGroupID = typeGroupID;
    }

    public String getTypeGroup() {
        return typeGroup;
    }

    public void setTypeGroup(String typeGroup) {
        this.typeGroup = typeGroup;
    }

    public void setTaxIncluded(Double taxIncluded) {
        this.taxIncluded = taxIncluded;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public String getAppliedPromo() {
        return appliedPromo;
    }

    public Double getPriceWithPromo() {
        return priceWithPromo;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Two services are the same if their service ids are the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof gives false for null and accepts subclasses of Service.
        if (!(o instanceof Service)) {
            return false;
        }
        String otherId = ((Service) o).serviceID;
        // Null ids count as equal to each other, so every service without an id equals every other
        // one. All of them share hash 0.
        return serviceID != null ? serviceID.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals. Because both read only serviceID, changing the id of a
        // service already in a HashSet or map key leaves it in the wrong bucket.
        return serviceID != null ? serviceID.hashCode() : 0;
    }
}
