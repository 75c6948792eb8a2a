/*
 * Describes one category node that can nest: children holds further Subscribe objects, so a single
 * instance can carry a whole subtree of the same type. Alongside the ids and names, each node
 * keeps three earnings percentages and the agent shop it is tied to. Every accessor only stores or
 * returns a field; no method builds, walks or checks the tree.
 */
package com.ralmerex.model;

import java.util.List;

public class Subscribe {
    private int categoryId;// 分类Id
    private String categoryName;// 对应分类的名称
    /**
     * parentId and topcategoryId are plain ints; nothing here checks them against the nodes
     * actually held in children.
     */
    private int parentId;
    /**
     * Any value other than 1, including the default 0, is kept as given. agentShopId and
     * agentShopName are neither cleared nor checked against it.
     */
    private int isAgented;//	是否被代言，1为代言
    /**
     * Null until set. The getter returns the same list reference the setter received, so changes
     * made through it alter this node's subtree directly.
     */
    private List<Subscribe> children;
    /**
     * The three percentages are independent doubles with no range check, and nothing here requires
     * them to add up to any total.
     */
    private double distributionPercent;// 推广收益比例
    private double retailPercent;// 零售收益比例
    private double stuffPercent;// 导购收益比例
    private int topcategoryId;
    private int agentShopId;// 代言店铺id
    private String agentShopName;// 代言店铺名称

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getIsAgented() {
        return isAgented;
    }

    public void setIsAgented(int isAgented) {
        this.isAgented = isAgented;
    }

    public List<Subscribe> getChildren() {
        return children;
    }

    public void setChildren(List<Subscribe> children) {
        this.children = children;
    }

    public double getDistributionPercent() {
        return distributionPercent;
    }

    public void setDistributionPercent(double distributionPercent) {
        this.distributionPercent = distributionPercent;
    }

    public double getRetailPercent() {
        return retailPercent;
    }

    public void setRetailPercent(double retailPercent) {
        this.retailPercent = retailPercent;
    }

    public double getStuffPercent() {
        return stuffPercent;
    }

    public void setStuffPercent(double stuffPercent) {
        this.stuffPercent = stuffPercent;
    }

    public int getAgentShopId() {
        return agentShopId;
    }

    public void setAgentShopId(int agentShopId) {
        this.agentShopId = agentShopId;
    }

    public int getTopcategoryId() {
        return topcategoryId;
    }

    public void setTopcategoryId(int topcategoryId) {
        this.topcategoryId = topcategoryId;
    }

    public String getAgentShopName() {
        return agentShopName;
    }

    public void setAgentShopName(String agentShopName) {
        this.agentShopName = agentShopName;
    }
}
