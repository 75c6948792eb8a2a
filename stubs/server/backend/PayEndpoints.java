/*
 * Part of the back-end stand-in (see BackendServer): paying an order or a coupon flash-sale order
 * in full or, for an order, in part (balance and special money are deducted here, special money with
 * its ledger row; Alipay and WeChat get an order to pay, which their stand-ins in the app answer), the
 * order's remaining amount, offline payment, and marking a push message read.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class PayEndpoints {
    /** the buyer orders table (rows of GoodsOrder, memberId = buyer) */
    static final String ORDERS = "orders";

    static void register(final BackendServer backend) {
        // 订单是否全为配件：1 时可用专项资金支付
        backend.route("/api/order/issixallparts", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> order = ownOrder(backend, call, call.required("orderId", "缺少订单"));
                return BackendServer.same(order.get("isSixAllParts"), 1) ? 1 : 0;
            }
        });
        // 订单已付与剩余可付金额
        backend.route("/api/order/getorderremain", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> order = ownOrder(backend, call, call.required("orderId", "缺少订单"));
                Map<String, Object> remain = new LinkedHashMap<>();
                remain.put("hasAmount", number(order.get("payedAmount")));
                remain.put("totalAmount", number(order.get("orderAmount")));
                remain.put("remainAmount", remainOf(order));
                return remain;
            }
        });
        // 支付订单：keyId 为订单号，待付款的订单付清后变为待发货
        backend.route("/api/order/orderpay", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) throws Exception {
                final Map<String, Object> order = ownOrder(backend, call, call.required("keyId", "缺少订单"));
                if (!BackendServer.same(order.get("orderState"), 0)) {
                    throw new BackendServer.Fail("订单不是待付款状态");
                }
                if ("partspecialmoney".equals(call.param("payModecode")) && !BackendServer.same(order.get("isSixAllParts"), 1)) {
                    throw new BackendServer.Fail("该订单不能使用专项资金支付");
                }
                // amount: 分批支付时本次付的部分，缺省为剩余全部
                final double amount = call.param("amount") == null ? remainOf(order) : number(call.param("amount"));
                if (amount <= 0 || amount > remainOf(order)) {
                    throw new BackendServer.Fail("支付金额有误");
                }
                Object answer = pay(call, "order" + order.get("orderId"), amount, new Paid() {
                    @Override
                    public void paid(String payModeName) {
                        order.put("payedAmount", Math.round((number(order.get("payedAmount")) + amount) * 100) / 100.0);
                        if (remainOf(order) > 0) {
                            return;
                        }
                        order.put("orderState", 1);
                        order.put("orderStateDesc", "待发货");
                        order.put("payModeName", payModeName);
                        order.put("payedTimeDesc", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                    }
                });
                if ("weixinapp".equals(call.param("payModecode"))) {
                    // the WeChat order issued for this amount, as WeChat's server (not rebuilt) would hold it
                    Map<String, Object> issued = new LinkedHashMap<>();
                    issued.put("prepayId", ((Map<?, ?>) answer).get("prepayId"));
                    issued.put("orderId", order.get("orderId"));
                    issued.put("amount", amount);
                    backend.table("weixinOrders").add(issued);
                }
                if ("partspecialmoney".equals(call.param("payModecode"))) {
                    // 专项金明细（specialFundItems）记下这笔支出
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("memberId", call.member.get("memberId"));
                    item.put("remark", "订单支付 " + order.get("orderSn"));
                    item.put("amount", -amount);
                    item.put("addTime", MiniProgramEndpoints.now());
                    backend.table("specialFundItems").add(item);
                }
                return answer;
            }
        });
        // 支付抢券的秒杀单：keyId 为秒杀单号
        backend.route("/api/activity/payacouponseckill", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) throws Exception {
                final Map<String, Object> seckill = backend.find("couponSeckills", "seckillId", call.required("keyId", "缺少秒杀单"));
                if (!BackendServer.same(seckill.get("memberId"), call.member.get("memberId")) || !BackendServer.same(seckill.get("payState"), 0)) {
                    throw new BackendServer.Fail("该秒杀单不能支付");
                }
                if ("partspecialmoney".equals(call.param("payModecode"))) {
                    throw new BackendServer.Fail("不支持的支付方式");
                }
                return pay(call, "seckill" + seckill.get("seckillId"), number(seckill.get("orderAmount")), new Paid() {
                    @Override
                    public void paid(String payModeName) {
                        seckill.put("payState", 1);
                    }
                });
            }
        });
        // 选择线下支付：订单仍待付款，记下付款方式，卖家收到汇款后可设为已付款；回答为 {type, content}
        backend.route("/api/norders/updatepayment", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> answer = new LinkedHashMap<>();
                Map<String, Object> order = null;
                for (Map<String, Object> row : backend.table(ORDERS)) {
                    if (BackendServer.same(row.get("orderId"), call.param("orderId")) && BackendServer.same(row.get("memberId"), call.member.get("memberId"))) {
                        order = row;
                    }
                }
                if (order == null || !BackendServer.same(order.get("orderState"), 0)) {
                    answer.put("type", "Error");
                    answer.put("content", "订单不是待付款状态");
                } else {
                    order.put("payModeName", "线下支付");
                    order.put("paymentTypeDesc", "线下支付");
                    order.put("canSetPayed", 1);
                    answer.put("type", "Success");
                    answer.put("content", "已选择线下支付，请尽快汇款");
                }
                return new BackendServer.Raw(answer);
            }
        });
        // 推送消息设为已读
        backend.route("/api/pms/update", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> message = backend.find("pms", "pm_id", call.required("pm_id", "缺少消息"));
                if (!BackendServer.same(message.get("memberId"), call.member.get("memberId"))) {
                    throw new BackendServer.Fail("记录不存在");
                }
                message.put("isRead", 1);
                return null;
            }
        });
    }

    /** What happens to the paid thing once the money is taken. */
    interface Paid {
        void paid(String payModeName);
    }

    /**
     * One payment by payModecode: balance and special money are checked against the pay password
     * (MD5) and deducted at once; alipay gets a signed order string and weixinapp a WeChat pay
     * request, both left unpaid here.
     */
    private static Object pay(BackendServer.Call call, String tradeNo, double amount, Paid paid) throws Exception {
        String mode = call.required("payModecode", "缺少支付方式");
        if (mode.equals("balance") || mode.equals("partspecialmoney")) {
            String purse = mode.equals("balance") ? "balance" : "specialMoney";
            String password = call.required("payPassword", "请输入支付密码");
            if (!BackendServer.same(call.member.get("payPassword"), password)) {
                throw new BackendServer.Fail("支付密码错误");
            }
            double have = number(call.member.get(purse));
            if (have < amount) {
                throw new BackendServer.Fail(mode.equals("balance") ? "余额不足" : "专项资金不足");
            }
            call.member.put(purse, Math.round((have - amount) * 100) / 100.0);
            paid.paid(mode.equals("balance") ? "余额支付" : "专项资金支付");
            call.message = "支付成功";
            return null;
        }
        String nonce = Long.toHexString(System.nanoTime());
        if (mode.equals("alipay")) {
            String order = "out_trade_no=" + tradeNo + "&total_amount=" + String.format(Locale.US, "%.2f", amount)
                    + "&subject=" + tradeNo + "&nonce=" + nonce;
            // Alipay's app payment order string is signed with the merchant's RSA key and names
            // its sign_type, and it carries no nonce field; this string is signed with a plain MD5
            // of the fields instead, so only code that repeats this same digest can check it.
            return order + "&sign=" + md5(order);
        }
        if (mode.equals("weixinapp")) {
            Map<String, Object> request = new LinkedHashMap<>();
            // appId and partnerId are fixed strings here. A real WeChat Pay request carries the
            // app's registered id and the merchant number.
            request.put("appId", "wx-stand-in");
            request.put("partnerId", "stand-in");
            request.put("prepayId", tradeNo + "-" + nonce);
            request.put("nonceStr", nonce);
            request.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            request.put("packageValue", "Sign=WXPay");
            // WeChat Pay signs an app pay request by sorting its fields by name, joining them as
            // key=value pairs with &, appending the merchant key, and hashing the result. This
            // request is signed instead with the lowercase MD5 of the map's toString text, so
            // WeChat's own check would not accept it.
            request.put("sign", md5(request.toString()));
            return request;
        }
        throw new BackendServer.Fail("不支持的支付方式");
    }

    /** The signed-in buyer's order (table "orders", memberId) with this id, or a failure. */
    private static Map<String, Object> ownOrder(BackendServer backend, BackendServer.Call call, String orderId) {
        for (Map<String, Object> row : backend.table(ORDERS)) {
            if (BackendServer.same(row.get("orderId"), orderId) && BackendServer.same(row.get("memberId"), call.member.get("memberId"))) {
                return row;
            }
        }
        throw new BackendServer.Fail("订单不存在");
    }

    private static double remainOf(Map<String, Object> order) {
        return number(order.get("orderAmount")) - number(order.get("payedAmount"));
    }

    private static double number(Object value) {
        return value == null ? 0 : Double.parseDouble(BackendServer.text(value));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
