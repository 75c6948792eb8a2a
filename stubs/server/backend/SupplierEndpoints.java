/*
 * Part of the back-end stand-in (see BackendServer): the supplier's orders and after-sales, read from
 * the seller's order store (tables "vorders" and "vrefunds", rows of the signed-in seller, sellerId;
 * the mini-program screens read the same store; savelinedown, send, saveorderaddress, the after-sales list
 * and its three steps are served there), the
 * distributor's distribution orders (table "distributionOrders", memberId) and the supplier's own
 * products (table "myProducts", memberId).
 */
package backend;

import static backend.MiniProgramEndpoints.item;
import static backend.MiniProgramEndpoints.items;
import static backend.MiniProgramEndpoints.log;
import static backend.MiniProgramEndpoints.matches;
import static backend.MiniProgramEndpoints.number;
import static backend.MiniProgramEndpoints.order;
import static backend.MiniProgramEndpoints.orderInState;
import static backend.MiniProgramEndpoints.orders;
import static backend.MiniProgramEndpoints.setState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class SupplierEndpoints {
    /** 订单状态：0 待付款，1 待发货，2 待收货，3 已完成，4 已关闭 */
    /** 售后状态：0 待审核，1 待买家退货，2 待卖家收货，3 审核不通过，4 待退款，5 已退款 */

    static void register(final BackendServer backend) {
        // 卖家订单列表：orderState -1 为全部；searchKey 匹配订单编号、商品名称或商品编码
        backend.route("/api/order/getselllist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> order : filter(orders(backend, call), call)) {
                    rows.add(view(order));
                }
                return BackendServer.page(rows, call);
            }
        });
        backend.route("/api/order/getselldetail", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                return view(order(backend, call, call.required("orderId", "缺少订单编号")));
            }
        });
        // 核销（到店自提）：待发货且可核销 -> 已核销，订单完成
        backend.route("/api/order/editverifystate", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> order = orderInState(backend, call, 1, "只有待发货的订单可以核销");
                if (!BackendServer.same(order.get("isSupportVerify"), 1) || !BackendServer.same(order.get("verifyState"), 2)) {
                    throw new BackendServer.Fail("该订单不能核销");
                }
                order.put("verifyState", 1);
                order.put("verifyStateDesc", "已核销");
                setState(order, 3, call, "卖家核销订单");
                call.message = "核销成功";
                return null;
            }
        });
        // 改价：body {orderId, PriceLog, PriceList:[{oitemId, cprice}]}，重算商品金额和实付金额
        backend.route("/api/order/saveprice", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> order = orderInState(backend, call, 0, "只有待付款的订单可以修改价格");
                Object priceList = call.body.get("PriceList");
                if (!(priceList instanceof List) || ((List<?>) priceList).isEmpty()) {
                    throw new BackendServer.Fail("请填写商品价格");
                }
                for (Object entry : (List<?>) priceList) {
                    Map<?, ?> price = (Map<?, ?>) entry;
                    double cprice = number(price.get("cprice"));
                    if (cprice <= 0) {
                        throw new BackendServer.Fail("商品价格必须大于0");
                    }
                    item(order, price.get("oitemId")).put("cprice", cprice);
                }
                double productAmount = 0;
                for (Map<String, Object> item : items(order)) {
                    productAmount += number(item.get("cprice")) * number(item.get("nums"));
                }
                productAmount = Math.round(productAmount * 100) / 100.0;
                order.put("totalPrice", productAmount);
                order.put("productAmount", productAmount);
                order.put("totalAmount", Math.round((productAmount + number(order.get("shippingCost"))) * 100) / 100.0);
                String note = call.param("PriceLog", "");
                log(order, call, "卖家修改价格" + (note.isEmpty() ? "" : "：" + note));
                call.message = "价格修改成功";
                return null;
            }
        });
        // 分销订单：分销商自己的订单，orderState -1 为全部（1 已付款，3 已结算，4 已失效）
        backend.route("/api/order/getdistributionlist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                return BackendServer.page(filter(own(backend.table("distributionOrders"), "memberId", call), call), call);
            }
        });
        // 我的商品：saleState -1 为全部（1 在售，2 售罄，3 下架，0 仓库）；searchContent 匹配名称或编码
        backend.route("/api/product/getmyproductlist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                long saleState = call.longParam("saleState", -1);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> product : BackendServer.search(own(backend.table("myProducts"), "memberId", call),
                        call.param("searchContent", ""), "productName", "productSn")) {
                    if (saleState < 0 || BackendServer.same(product.get("saleState"), saleState)) {
                        rows.add(product);
                    }
                }
                return BackendServer.page(rows, call);
            }
        });
        // 商品状态：state 3 上架（在售），2 售罄，4 下架
        backend.route("/api/product/editproductstate", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String productId = call.required("productId", "缺少商品编号");
                long state = call.longParam("state", -1);
                for (Map<String, Object> product : backend.table("myProducts")) {
                    if (BackendServer.same(product.get("productId"), productId) && BackendServer.same(product.get("memberId"), call.member.get("memberId"))) {
                        if (state == 3 || state == 2 || state == 4) {
                            product.put("saleState", state == 3 ? 1 : state == 2 ? 2 : 3);
                        } else {
                            throw new BackendServer.Fail("商品状态错误");
                        }
                        return null;
                    }
                }
                throw new BackendServer.Fail("商品不存在");
            }
        });
    }

    /** The rows of a table that belong to the signed-in member. */
    private static List<Map<String, Object>> own(List<Map<String, Object>> table, String key, BackendServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table) {
            if (BackendServer.same(row.get(key), call.member.get("memberId"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Orders in the asked orderState (-1: all) whose sn or an item's name or sn holds searchKey. */
    private static List<Map<String, Object>> filter(List<Map<String, Object>> orders, BackendServer.Call call) {
        long state = call.longParam("orderState", -1);
        String key = call.param("searchKey", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            if ((state < 0 || BackendServer.same(order.get("orderState"), state)) && matches(order, key)) {
                rows.add(order);
            }
        }
        return rows;
    }

    /** An order as the seller screens read it: buyer, time, product amount, shipping and pay countdown under their names. */
    private static Map<String, Object> view(Map<String, Object> order) {
        Map<String, Object> view = BackendServer.withCountdown(order);
        double shippingCost = number(order.get("shippingCost"));
        view.put("shippingCostDesc", shippingCost > 0 ? String.format(Locale.ROOT, "¥%.2f", shippingCost) : "免运费");
        view.put("shippingTypeDesc", order.containsKey("takeTypeDesc") ? order.get("takeTypeDesc") : order.get("shippingTypeDesc"));
        view.put("memberRealName", order.get("shipName"));
        view.put("createTime", order.get("createTimeDesc"));
        view.put("productAmount", order.containsKey("productAmount") ? order.get("productAmount") : order.get("totalPrice"));
        return view;
    }
}
