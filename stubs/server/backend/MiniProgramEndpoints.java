/*
 * Part of the back-end stand-in (see BackendServer): the seller's mini-program orders (table
 * "vorders") and their after-sales (table "vrefunds"), rows of the signed-in seller (sellerId).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MiniProgramEndpoints {
    /** 订单状态：0 待付款，1 待发货，2 待收货，3 已完成，4 已关闭 */
    static final String[] ORDER_STATES = {"待付款", "待发货", "待收货", "已完成", "已关闭"};
    /** 售后状态：0 待审核，1 待买家退货，2 待卖家收货，3 审核不通过，4 待退款，5 已退款 */
    static final String[] REFUND_STATES = {"待审核", "待买家退货", "待卖家收货", "审核不通过", "待退款", "已退款"};

    static void register(final BackendServer backend) {
        // 订单列表：orderState -1 为全部；searchKey 匹配订单编号、商品名称或商品编码
        backend.route("/api/order/getvorderlist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                long state = call.longParam("orderState", -1);
                String key = call.param("searchKey", "");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> order : orders(backend, call)) {
                    if ((state < 0 || BackendServer.same(order.get("orderState"), state)) && matches(order, key)) {
                        rows.add(order);
                    }
                }
                return BackendServer.page(rows, call);
            }
        });
        backend.route("/api/order/vorderdetail", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                // a member's purchase (table "orders") under the names this screen reads, taken from its own fields
                Map<String, Object> order = new LinkedHashMap<>(order(backend, call, call.required("id", "缺少订单编号")));
                order.putIfAbsent("takeTypeDesc", order.get("shippingTypeDesc"));
                order.putIfAbsent("totalPrice", order.get("productAmount"));
                return order;
            }
        });
        backend.route("/api/order/vordersaveclose", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> order = orderInState(backend, call, 0, "只有待付款的订单可以关闭");
                setState(order, 4, call, "卖家关闭订单");
                call.message = "订单已关闭";
                return null;
            }
        });
        // 线下付款：待付款 -> 待发货
        backend.route("/api/order/savelinedown", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> order = orderInState(backend, call, 0, "只有待付款的订单可以设置为已付款");
                order.put("paymentTypeDesc", "线下付款");
                order.put("payedTimeDesc", now());
                setState(order, 1, call, "卖家设置为已付款（线下付款）");
                call.message = "已设置为已付款";
                return null;
            }
        });
        route(backend, "/api/order/vordersavedelvery", "/api/order/send", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> order = orderInState(backend, call, 1, "只有待发货的订单可以发货");
                order.put("expressName", call.required("expressName", "请输入物流公司"));
                order.put("shippingSn", call.required("Shippingsn", "请输入物流单号"));
                order.put("shippingTimeDesc", now());
                setState(order, 2, call, "卖家发货：" + order.get("expressName") + " " + order.get("shippingSn"));
                call.message = "发货成功";
                return null;
            }
        });
        route(backend, "/api/order/vorderaddresssave", "/api/order/saveorderaddress", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> order = order(backend, call, call.required("orderId", "缺少订单编号"));
                if (!BackendServer.same(order.get("canEditShipAddress"), 1)) {
                    throw new BackendServer.Fail("该订单不能修改收货地址");
                }
                String mobile = call.required("shipMobile", "请输入正确的手机号码");
                if (!mobile.matches("1\\d{10}")) {
                    throw new BackendServer.Fail("请输入正确的手机号码");
                }
                order.put("shipName", call.required("shipName", "收货人不能为空"));
                order.put("shipMobile", mobile);
                order.put("shipAddress", call.required("shipAddress", "详细地址不能为空"));
                long regionId = call.longParam("regionId", 0);
                if (regionId > 0 && !BackendServer.same(order.get("regionId"), regionId)) {
                    order.put("regionId", regionId);
                    String full = regionFull(backend.table("regions"), regionId);
                    if (full != null) {
                        order.put("regionFull", full);
                    }
                }
                log(order, call, "卖家修改收货地址");
                call.message = "收货地址已修改";
                return null;
            }
        });
        // 改价：body {orderId, PriceLog, priceList:[{oitemId, cprice}]}，重算商品金额和实付金额
        backend.route("/api/order/vordersaveprice", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> order = orderInState(backend, call, 0, "只有待付款的订单可以修改价格");
                Object priceList = call.body.get("priceList");
                if (!(priceList instanceof List) || ((List<?>) priceList).isEmpty()) {
                    throw new BackendServer.Fail("请填写商品价格");
                }
                for (Object entry : (List<?>) priceList) {
                    Map<?, ?> price = (Map<?, ?>) entry;
                    double cprice = Double.parseDouble(BackendServer.text(price.get("cprice")));
                    if (cprice <= 0) {
                        throw new BackendServer.Fail("商品价格必须大于0");
                    }
                    item(order, price.get("oitemId")).put("cprice", cprice);
                }
                double totalPrice = 0;
                for (Map<String, Object> item : items(order)) {
                    totalPrice += number(item.get("cprice")) * number(item.get("nums"));
                }
                totalPrice = Math.round(totalPrice * 100) / 100.0;
                order.put("totalPrice", totalPrice);
                order.put("totalAmount", Math.round((totalPrice + number(order.get("shippingCost"))) * 100) / 100.0);
                String note = call.param("PriceLog", "");
                log(order, call, "卖家修改价格" + (note.isEmpty() ? "" : "：" + note));
                call.message = "价格修改成功";
                return null;
            }
        });
        route(backend, "/api/order/getvreturnlist", "/api/order/getrefundlistforseller", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                return BackendServer.page(refunds(backend, call), call);
            }
        });
        // 售后审核：refundState 4 通过（退货退款先等买家寄回），3 不通过
        route(backend, "/api/order/vreturnaudit", "/api/order/saverefundaudit", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> refund = refundInState(backend, call, 0, "该售后申请已审核");
                long state = call.longParam("refundState", -1);
                if (state != 3 && state != 4) {
                    throw new BackendServer.Fail("审核状态错误");
                }
                boolean returnGoods = BackendServer.same(refund.get("refundType"), 1);
                if (state == 4 && returnGoods) {
                    refund.put("sendName", call.required("realName", "请输入联系人"));
                    refund.put("mobile", call.required("mobile", "请输入手机号"));
                }
                refund.put("auditremark", call.param("auditremark", ""));
                setRefundState(backend, refund, state == 3 ? 3 : returnGoods ? 1 : 4);
                call.message = "审核成功";
                return null;
            }
        });
        route(backend, "/api/order/vreturnreceiptproduct", "/api/order/receiptreturnproduct", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> refund = refundInState(backend, call, 2, "该售后单不是待收货状态");
                refund.put("receiptRemark", call.param("reMark", ""));
                setRefundState(backend, refund, 4);
                call.message = "已确认收货";
                return null;
            }
        });
        route(backend, "/api/order/vrefundmoney", "/api/order/refundmoney", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> refund = refundInState(backend, call, 4, "该售后单不是待退款状态");
                refund.put("refundRemark", call.param("reMark", ""));
                setRefundState(backend, refund, 5);
                call.message = "退款成功";
                return null;
            }
        });
    }

    /** One endpoint at the mini-program's path and at the supplier screens' path: the same store, the same work. */
    private static void route(BackendServer backend, String path, String supplierPath, BackendServer.Endpoint endpoint) {
        backend.route(path, endpoint);
        backend.route(supplierPath, endpoint);
    }

    static List<Map<String, Object>> orders(BackendServer backend, BackendServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> order : backend.table("vorders")) {
            if (BackendServer.same(order.get("sellerId"), call.member.get("memberId"))) {
                rows.add(order);
            }
        }
        return rows;
    }

    static Map<String, Object> order(BackendServer backend, BackendServer.Call call, String orderId) {
        for (Map<String, Object> order : orders(backend, call)) {
            if (BackendServer.same(order.get("orderId"), orderId)) {
                return order;
            }
        }
        // a member's purchase from this seller (table "orders") is the seller's order too: its after-sales open it
        for (Map<String, Object> order : backend.table("orders")) {
            if (BackendServer.same(order.get("orderId"), orderId) && BackendServer.same(order.get("sellerId"), call.member.get("memberId"))) {
                return order;
            }
        }
        throw new BackendServer.Fail("订单不存在");
    }

    static Map<String, Object> orderInState(BackendServer backend, BackendServer.Call call, int state, String message) {
        Map<String, Object> order = order(backend, call, call.required("orderId", "缺少订单编号"));
        if (!BackendServer.same(order.get("orderState"), state)) {
            throw new BackendServer.Fail(message);
        }
        return order;
    }

    /** The state, its text and the action flags the detail screen reads, plus a log entry. */
    static void setState(Map<String, Object> order, int state, BackendServer.Call call, String logContent) {
        order.put("orderState", state);
        order.put("orderStateDesc", ORDER_STATES[state]);
        order.put("canSetPayed", state == 0 ? 1 : 0);
        order.put("canDelvery", state == 1 ? 1 : 0);
        order.put("canEditShipAddress", state <= 1 ? 1 : 0);
        if (state == 3 || state == 4) {
            order.put("finishTimeDesc", now());
        }
        log(order, call, logContent);
    }

    @SuppressWarnings("unchecked")
    static void log(Map<String, Object> order, BackendServer.Call call, String content) {
        List<Object> logs = (List<Object>) order.get("orderlogs");
        if (logs == null) {
            logs = new ArrayList<>();
            order.put("orderlogs", logs);
        }
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("logContent", content);
        log.put("operatorName", call.member.get("shopName"));
        log.put("operatorTypeDesc", "卖家");
        log.put("createTimeDesc", now());
        logs.add(0, log);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> items(Map<String, Object> order) {
        Object items = order.get("itemList");
        return items == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) items;
    }

    static Map<String, Object> item(Map<String, Object> order, Object oitemId) {
        for (Map<String, Object> item : items(order)) {
            if (BackendServer.same(item.get("oitemId"), oitemId)) {
                return item;
            }
        }
        throw new BackendServer.Fail("订单商品不存在");
    }

    static boolean matches(Map<String, Object> order, String key) {
        if (key.isEmpty() || BackendServer.text(order.get("orderSn")).contains(key)) {
            return true;
        }
        return !BackendServer.search(items(order), key, "productName", "productSn").isEmpty();
    }

    /** "省市区" of a region in the nested regions table (regionId, regionName, children). */
    static String regionFull(List<Map<String, Object>> regions, long regionId) {
        List<Map<String, Object>> path = regionPath(regions, String.valueOf(regionId));
        if (path == null) {
            return null;
        }
        StringBuilder full = new StringBuilder();
        for (Map<String, Object> region : path) {
            full.append(region.get("regionName"));
        }
        return full.toString();
    }

    /** The regions from the top of the tree down to the one with this id, or null. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> regionPath(List<Map<String, Object>> regions, String regionId) {
        for (Map<String, Object> region : regions == null ? new ArrayList<Map<String, Object>>() : regions) {
            List<Map<String, Object>> path = BackendServer.same(region.get("regionId"), regionId) ? new ArrayList<Map<String, Object>>()
                    : regionPath((List<Map<String, Object>>) region.get("children"), regionId);
            if (path != null) {
                path.add(0, region);
                return path;
            }
        }
        return null;
    }

    static List<Map<String, Object>> refunds(BackendServer backend, BackendServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> refund : backend.table("vrefunds")) {
            if (BackendServer.same(refund.get("sellerId"), call.member.get("memberId"))) {
                rows.add(refund);
            }
        }
        return rows;
    }

    private static Map<String, Object> refundInState(BackendServer backend, BackendServer.Call call, int state, String message) {
        String refundId = call.required("refundId", "缺少售后单编号");
        for (Map<String, Object> refund : refunds(backend, call)) {
            if (BackendServer.same(refund.get("refundId"), refundId)) {
                if (!BackendServer.same(refund.get("refundState"), state)) {
                    throw new BackendServer.Fail(message);
                }
                return refund;
            }
        }
        throw new BackendServer.Fail("售后单不存在");
    }

    /**
     * An after-sale's state, in its row and on the buyer's order item that it is for (table "orders",
     * found by oitemId), which 我的订单 shows. The item's 申请售后 (canReturn 1) stays only while the
     * buyer has to send the goods back (state 1): AfterSalesActivity then leads to the return shipment.
     */
    static void setRefundState(BackendServer backend, Map<String, Object> refund, int state) {
        refund.put("refundState", state);
        refund.put("refundStateDesc", REFUND_STATES[state]);
        for (Map<String, Object> order : backend.table("orders")) {
            for (Map<String, Object> item : items(order)) {
                if (BackendServer.same(item.get("oitemId"), refund.get("oitemId"))) {
                    item.put("canReturn", state == 1 ? 1 : 0);
                    item.put("refundStateDesc", REFUND_STATES[state]);
                }
            }
        }
    }

    static double number(Object value) {
        return value == null ? 0 : Double.parseDouble(BackendServer.text(value));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
