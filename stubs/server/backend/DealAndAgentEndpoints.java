/*
 * Part of the back-end stand-in (see BackendServer): gold topics, value deals, the shop coupon
 * flash sale, markup rates per category, category agents and agented shops.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class DealAndAgentEndpoints {
    static void register(final BackendServer backend) {
        // 金牌团专题：isShowPreview 0 为进行中的专题（倒计时到结束），1 为预告（倒计时到开始）
        backend.route("/api/product/getgroupbuylist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) throws Exception {
                boolean preview = call.longParam("isShowPreview", 0) == 1;
                long now = System.currentTimeMillis();
                List<Map<String, Object>> topics = new ArrayList<>();
                for (Map<String, Object> row : backend.table("atopics")) {
                    long start = time(row.get("startTime"));
                    long end = time(row.get("endTime"));
                    boolean running = start <= now && now < end;
                    if (preview ? now < start : running) {
                        Map<String, Object> topic = new LinkedHashMap<>(row);
                        long rest = ((preview ? start : end) - now) / 1000;
                        topic.put("restDay", rest / 86400);
                        topic.put("restHour", rest % 86400 / 3600);
                        topic.put("restMinute", rest % 3600 / 60);
                        topic.put("restSecond", rest % 60);
                        topic.put("productList", filter(backend.table("dealProducts"), "atopicId", row.get("atopicId")));
                        topics.add(topic);
                    }
                }
                return BackendServer.page(topics, call);
            }
        });
        // 一个专题的商品
        backend.route("/api/product/getgroupproductlist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String atopicId = call.required("atopicId", "缺少专题");
                return BackendServer.page(filter(backend.table("dealProducts"), "atopicId", atopicId), call);
            }
        });
        // 超值购：isShowPreview 0 为今日精选，1 为活动预告
        backend.route("/api/product/getsuperbuyproduct", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                List<Map<String, Object>> deals = filter(backend.table("dealProducts"), "isSuperBuy", 1);
                return BackendServer.page(filter(deals, "superBuyPreview", call.longParam("isShowPreview", 0)), call);
            }
        });
        // 店铺的秒杀优惠券（只列还有剩余的），data 是数组
        backend.route("/api/activity/getbuycouponlist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                List<Map<String, Object>> coupons = new ArrayList<>();
                for (Map<String, Object> row : filter(backend.table("buyCoupons"), "shopId", call.required("shopId", "缺少店铺"))) {
                    if (Long.parseLong(BackendServer.text(row.get("remainNum"))) > 0) {
                        coupons.add(row);
                    }
                }
                return BackendServer.page(coupons, call).get("rows");
            }
        });
        // 抢券：占一张券，记下待支付的秒杀单，data 是它的编号（数字），随后由支付页支付
        backend.route("/api/activity/saveacouponseckill", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> coupon = backend.find("buyCoupons", "couponId", call.required("couponId", "缺少优惠券"));
                if (!BackendServer.same(coupon.get("shopId"), call.required("shopId", "缺少店铺"))) {
                    throw new BackendServer.Fail("优惠券不存在");
                }
                long remain = Long.parseLong(BackendServer.text(coupon.get("remainNum")));
                if (remain <= 0) {
                    throw new BackendServer.Fail("优惠券已抢完");
                }
                coupon.put("remainNum", remain - 1);
                long seckillId = backend.nextId("couponSeckills", "seckillId");
                Map<String, Object> seckill = new LinkedHashMap<>();
                seckill.put("seckillId", seckillId);
                seckill.put("couponId", coupon.get("couponId"));
                seckill.put("shopId", coupon.get("shopId"));
                seckill.put("memberId", call.member.get("memberId"));
                seckill.put("orderAmount", coupon.get("needMoney"));
                seckill.put("payState", 0);
                backend.table("couponSeckills").add(seckill);
                call.message = "抢券成功，请支付";
                return seckillId;
            }
        });
        // 加价比例：顶级分类带子分类，子分类带本会员设置的比例（未设置为 0），data 是数组
        backend.route("/api/product/getvproductpricelist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                List<Map<String, Object>> groups = new ArrayList<>();
                for (Map<String, Object> top : filter(backend.table("markupCategories"), "parentId", 0)) {
                    List<Map<String, Object>> children = new ArrayList<>();
                    for (Map<String, Object> child : filter(backend.table("markupCategories"), "parentId", top.get("categoryId"))) {
                        children.add(withRates(backend, call, child));
                    }
                    Map<String, Object> group = withRates(backend, call, top);
                    group.put("children", children);
                    groups.add(group);
                }
                return groups;
            }
        });
        // 设置一个分类的加价比例；顶级分类的设置同时用于它的每个子分类
        backend.route("/api/product/setproductpriceaddrate", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> category = backend.find("markupCategories", "categoryId", call.required("categoryId", "缺少分类"));
                double[] percents = new double[3];
                String[] names = {"distributionPercent", "retailPercent", "stuffPercent"};
                for (int i = 0; i < names.length; i++) {
                    try {
                        percents[i] = Double.parseDouble(call.required(names[i], "请设置加价比例"));
                    } catch (NumberFormatException e) {
                        throw new BackendServer.Fail("加价比例格式不对");
                    }
                    if (percents[i] < 0) {
                        throw new BackendServer.Fail("加价比例不能为负");
                    }
                }
                List<Map<String, Object>> targets = new ArrayList<>();
                targets.add(category);
                targets.addAll(filter(backend.table("markupCategories"), "parentId", category.get("categoryId")));
                for (Map<String, Object> target : targets) {
                    Map<String, Object> rate = rateOf(backend, call, target.get("categoryId"));
                    if (rate == null) {
                        rate = new LinkedHashMap<>();
                        rate.put("memberId", call.member.get("memberId"));
                        rate.put("categoryId", target.get("categoryId"));
                        backend.table("markupRates").add(rate);
                    }
                    for (int i = 0; i < names.length; i++) {
                        rate.put(names[i], percents[i]);
                    }
                }
                call.message = "设置成功";
                return null;
            }
        });
        // 本会员的分类代理，按代理店铺名搜索
        backend.route("/api/product/getcategoryagentlist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                List<Map<String, Object>> agents = filter(backend.table("categoryAgents"), "memberId", call.member.get("memberId"));
                return BackendServer.page(BackendServer.search(agents, call.param("agentShop", ""), "agentShopName"), call);
            }
        });
        backend.route("/api/product/delvcategoryagent", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String agentShopId = call.required("agentShopId", "缺少代理店铺");
                String categoryId = call.required("categoryId", "缺少分类");
                Iterator<Map<String, Object>> rows = backend.table("categoryAgents").iterator();
                while (rows.hasNext()) {
                    Map<String, Object> row = rows.next();
                    if (BackendServer.same(row.get("memberId"), call.member.get("memberId"))
                            && BackendServer.same(row.get("agentShopId"), agentShopId)
                            && BackendServer.same(row.get("categoryId"), categoryId)) {
                        rows.remove();
                        call.message = "删除成功";
                        return null;
                    }
                }
                throw new BackendServer.Fail("代理不存在");
            }
        });
        // 本会员的代理商家，按店铺名搜索
        backend.route("/api/product/getagentshoplist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                List<Map<String, Object>> shops = filter(backend.table("agentShops"), "memberId", call.member.get("memberId"));
                return BackendServer.page(BackendServer.search(shops, call.param("agentShop", ""), "shopName"), call);
            }
        });
        backend.route("/api/product/delagentshop", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String shopId = call.required("agentShopId", "缺少代理店铺");
                Iterator<Map<String, Object>> rows = backend.table("agentShops").iterator();
                while (rows.hasNext()) {
                    Map<String, Object> row = rows.next();
                    if (BackendServer.same(row.get("memberId"), call.member.get("memberId")) && BackendServer.same(row.get("shopId"), shopId)) {
                        rows.remove();
                        call.message = "已取消代理";
                        return null;
                    }
                }
                throw new BackendServer.Fail("代理商家不存在");
            }
        });
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> rows, String key, Object value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (BackendServer.same(row.get(key), value)) {
                found.add(row);
            }
        }
        return found;
    }

    private static long time(Object text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(String.valueOf(text)).getTime();
    }

    private static Map<String, Object> rateOf(BackendServer backend, BackendServer.Call call, Object categoryId) {
        for (Map<String, Object> rate : backend.table("markupRates")) {
            if (BackendServer.same(rate.get("memberId"), call.member.get("memberId")) && BackendServer.same(rate.get("categoryId"), categoryId)) {
                return rate;
            }
        }
        return null;
    }

    /** A category row with the member's three percents (0 when not set). */
    private static Map<String, Object> withRates(BackendServer backend, BackendServer.Call call, Map<String, Object> category) {
        Map<String, Object> answer = new LinkedHashMap<>(category);
        Map<String, Object> rate = rateOf(backend, call, category.get("categoryId"));
        for (String name : new String[]{"distributionPercent", "retailPercent", "stuffPercent"}) {
            answer.put(name, rate == null ? 0.0 : rate.get(name));
        }
        return answer;
    }
}
