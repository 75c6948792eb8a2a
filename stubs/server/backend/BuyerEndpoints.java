/*
 * Part of the back-end stand-in (see BackendServer): the buyer's own orders (table "orders", rows of
 * the signed-in buyer, memberId; payment is served in PayEndpoints), order details (also of the
 * distributor's distribution orders, table "distributionOrders"), the buyer's after-sales (the
 * seller's after-sale store "vrefunds", rows whose memberId is the buyer): the application for an
 * order item and the return shipment; the couriers (table "shippingCorps") and the pre-sale product
 * list ("presaleProducts").
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class BuyerEndpoints {
    static void register(final BackendServer backend) {
        // 采购订单：orderState -1 为全部（0 待付款，1 待发货，2 待收货，3 已完成，4 已取消）；searchKey 匹配订单编号、商品名称或编码
        backend.route("/api/order/getbuylist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                long state = call.longParam("orderState", -1);
                String key = call.param("searchKey", "");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> order : own(backend, "orders", call)) {
                    boolean found = key.isEmpty() || BackendServer.text(order.get("orderSn")).contains(key)
                            || !BackendServer.search(items(order), key, "productName", "productSn").isEmpty();
                    if ((state < 0 || BackendServer.same(order.get("orderState"), state)) && found) {
                        rows.add(BackendServer.withCountdown(order));
                    }
                }
                return BackendServer.page(rows, call);
            }
        });
        // 订单详细：自己买的订单，或自己的分销订单
        backend.route("/api/order/getbuydetail", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String orderId = call.required("orderId", "缺少订单");
                for (String table : new String[]{"orders", "distributionOrders"}) {
                    for (Map<String, Object> order : own(backend, table, call)) {
                        if (BackendServer.same(order.get("orderId"), orderId)) {
                            return BackendServer.withCountdown(order);
                        }
                    }
                }
                throw new BackendServer.Fail("订单不存在");
            }
        });
        // 待付款订单的应付金额
        backend.route("/api/order/getpayprice", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> order = order(backend, call, 0, "订单不是待付款状态");
                return order.get("orderAmount");
            }
        });
        backend.route("/api/order/receipt", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> order = order(backend, call, 2, "订单不是待收货状态");
                setState(order, 3, "已完成");
                order.put("canComment", 1);
                order.put("finishTimeDesc", now());
                call.message = "确认收货成功";
                return null;
            }
        });
        backend.route("/api/order/cancel", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> order = order(backend, call, 0, "只能取消待付款的订单");
                setState(order, 4, "已取消");
                call.message = "订单已取消";
                return null;
            }
        });
        // 采购商的退款/售后
        backend.route("/api/order/getrefundlistforbuyer", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                return BackendServer.page(own(backend, "vrefunds", call), call);
            }
        });
        // 申请售后（按订单商品，可申请时 canReturn 为 1）：refundType 1 退货退款、0 仅退款，退款原因，
        // 退款金额不超过商品金额；售后单交给订单的卖家，待审核
        backend.route("/api/order/applyrefund", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String itemId = call.required("oitemId", "缺少订单商品");
                for (Map<String, Object> order : own(backend, "orders", call)) {
                    for (Map<String, Object> item : items(order)) {
                        if (BackendServer.same(item.get("oitemId"), itemId)) {
                            applyRefund(backend, call, order, item);
                            call.message = "申请成功，等待卖家审核";
                            return null;
                        }
                    }
                }
                throw new BackendServer.Fail("订单商品不存在");
            }
        });
        // 待买家寄回的售后（按订单商品）：寄回给 sendName、mobile
        backend.route("/api/order/getsendrefund", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String itemId = call.required("itemid", "缺少订单商品");
                for (Map<String, Object> refund : own(backend, "vrefunds", call)) {
                    if (BackendServer.same(refund.get("oitemId"), itemId) && BackendServer.same(refund.get("refundState"), 1)) {
                        return refund;
                    }
                }
                throw new BackendServer.Fail("该商品没有待寄回的售后");
            }
        });
        backend.route("/api/order/sendrefund", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> refund = refundToSend(backend, call, call.required("refundId", "缺少售后单"));
                refund.put("expressName", call.required("expressName", "请输入物流公司"));
                refund.put("expressSn", call.required("expressSn", "请输入物流单号"));
                refund.put("deliveryTime", call.param("deliveryTime", now()));
                MiniProgramEndpoints.setRefundState(backend, refund, 2);
                call.message = "提交成功";
                return null;
            }
        });
        // 快递公司：不带外层信封的列表
        backend.route("/api/shipping/getlist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                return new BackendServer.Raw(backend.table("shippingCorps"));
            }
        });
        // 退货单：不带外层信封
        backend.route("/api/returned/getentity", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                return new BackendServer.Raw(refundOf(backend, call, call.required("id", "缺少退货单")));
            }
        });
        // 填写退货物流：回答 {type, content}，type 为 Success 表示成功
        backend.route("/api/returned/returnedship", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> answer = new LinkedHashMap<>();
                try {
                    Map<String, Object> refund = refundToSend(backend, call, call.required("returnid", "缺少退货单"));
                    Map<String, Object> corp = backend.find("shippingCorps", "delycorp_id", call.required("delycorpid", "请选择快递公司"));
                    refund.put("expressName", corp.get("delycorp_name"));
                    refund.put("expressSn", call.required("logisno", "请输入物流单号"));
                    refund.put("deliveryTime", now());
                    MiniProgramEndpoints.setRefundState(backend, refund, 2);
                    answer.put("type", "Success");
                    answer.put("content", "提交成功");
                } catch (BackendServer.Fail e) {
                    answer.put("type", "Error");
                    answer.put("content", e.getMessage());
                }
                return new BackendServer.Raw(answer);
            }
        });
        // 预售（梯度众筹）商品
        backend.route("/api/product/getpresaleproductlist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                return BackendServer.page(backend.table("presaleProducts"), call);
            }
        });
    }

    /** The rows of a table that belong to the signed-in member (memberId). */
    private static List<Map<String, Object>> own(BackendServer backend, String table, BackendServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : backend.table(table)) {
            if (BackendServer.same(row.get("memberId"), call.member.get("memberId"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> order) {
        Object items = order.get("itemList");
        return items instanceof List ? (List<Map<String, Object>>) items : new ArrayList<Map<String, Object>>();
    }

    /** The member's own order named by orderId, which must be in the given state. */
    private static Map<String, Object> order(BackendServer backend, BackendServer.Call call, int state, String wrongState) {
        String orderId = call.required("orderId", "缺少订单");
        for (Map<String, Object> order : own(backend, "orders", call)) {
            if (BackendServer.same(order.get("orderId"), orderId)) {
                if (!BackendServer.same(order.get("orderState"), state)) {
                    throw new BackendServer.Fail(wrongState);
                }
                return order;
            }
        }
        throw new BackendServer.Fail("订单不存在");
    }

    private static void setState(Map<String, Object> order, int state, String desc) {
        order.put("orderState", state);
        order.put("orderStateDesc", desc);
    }

    private static Map<String, Object> refundOf(BackendServer backend, BackendServer.Call call, String refundId) {
        for (Map<String, Object> refund : own(backend, "vrefunds", call)) {
            if (BackendServer.same(refund.get("refundId"), refundId)) {
                return refund;
            }
        }
        throw new BackendServer.Fail("售后单不存在");
    }

    /** The member's after-sale that waits for the goods to be sent back (state 1, 待买家退货). */
    private static Map<String, Object> refundToSend(BackendServer backend, BackendServer.Call call, String refundId) {
        Map<String, Object> refund = refundOf(backend, call, refundId);
        if (!BackendServer.same(refund.get("refundState"), 1)) {
            throw new BackendServer.Fail("该售后单不是待退货状态");
        }
        return refund;
    }

    /** A new after-sale of the member's order item, for the order's seller, awaiting review (state 0, 待审核). */
    private static void applyRefund(BackendServer backend, BackendServer.Call call, Map<String, Object> order, Map<String, Object> item) {
        if (!BackendServer.same(item.get("canReturn"), 1)) {
            throw new BackendServer.Fail("该商品不能申请售后");
        }
        for (Map<String, Object> refund : backend.table("vrefunds")) {
            if (BackendServer.same(refund.get("oitemId"), item.get("oitemId"))) {
                throw new BackendServer.Fail("该商品已申请售后");
            }
        }
        long type = call.longParam("refundType", -1);
        if (type != 0 && type != 1) {
            throw new BackendServer.Fail("请选择售后类型");
        }
        String reason = call.required("refundReason", "请输入退款原因");
        double amount;
        try {
            amount = Double.parseDouble(call.required("refundAmount", "请输入退款金额"));
        } catch (NumberFormatException e) {
            throw new BackendServer.Fail("请输入正确的退款金额");
        }
        double itemAmount = Math.round(MiniProgramEndpoints.number(item.get("cprice")) * MiniProgramEndpoints.number(item.get("nums")) * 100) / 100.0;
        if (amount <= 0 || amount > itemAmount) {
            throw new BackendServer.Fail("退款金额须大于0且不超过商品金额" + itemAmount);
        }
        Map<String, Object> refund = new LinkedHashMap<>();
        long refundId = backend.nextId("vrefunds", "refundId");
        refund.put("refundId", refundId);
        refund.put("sellerId", order.get("sellerId"));
        refund.put("memberId", order.get("memberId"));
        refund.put("oitemId", item.get("oitemId"));
        refund.put("refundSn", "R" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + refundId);
        refund.put("refundType", type);
        refund.put("refundTypeDesc", type == 1 ? "退货退款" : "仅退款");
        refund.put("refundReason", reason);
        refund.put("orderId", order.get("orderId"));
        refund.put("orderSn", order.get("orderSn"));
        refund.put("realName", call.member.get("realName"));
        refund.put("productId", item.get("productId"));
        refund.put("productName", item.get("productName"));
        refund.put("productSn", item.get("productSn"));
        refund.put("totalPrice", itemAmount);
        refund.put("refundNum", item.get("nums"));
        refund.put("refundAmount", amount);
        refund.put("applyTime", MiniProgramEndpoints.now());
        refund.put("mobile", "");
        refund.put("sendName", "");
        MiniProgramEndpoints.setRefundState(backend, refund, 0);
        backend.table("vrefunds").add(0, refund);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }
}
