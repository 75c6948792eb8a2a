/*
 * Part of the back-end stand-in (see BackendServer): SMS codes, registration and the login and pay
 * passwords, shipping addresses, the region tree, the parts special fund (balance, ledger,
 * application), category agency and the app's version and download.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class SetEndpoints {
    private static final Random RANDOM = new Random();

    static void register(final BackendServer backend) {
        // 发送短信验证码：type 1 注册（手机号须未注册），2 修改密码（须已注册）；验证码记在 smsCodes，新码替换旧码
        backend.routePublic("/api/other/sendsmscode", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String mobile = call.required("mobile", "请输入手机号");
                String type = call.required("type", "缺少验证码类型");
                boolean registered = member(backend, mobile) != null;
                if ("1".equals(type) && registered) {
                    throw new BackendServer.Fail("该手机号已注册");
                }
                if (!"1".equals(type) && !registered) {
                    throw new BackendServer.Fail("该手机号未注册");
                }
                removeCode(backend, mobile, type);
                Map<String, Object> code = new LinkedHashMap<>();
                code.put("mobile", mobile);
                code.put("type", type);
                // The six-digit code is only stored in smsCodes, where checkCode later matches it;
                // no text message is sent, whereas a real SMS endpoint delivers the code to the
                // phone.
                code.put("code", String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
                backend.table("smsCodes").add(code);
                call.message = "验证码已发送";
                return null;
            }
        });
        // 注册：验证码正确后新建会员；供应商（mRole 1）须有姓名、公司、店铺和地区
        backend.routePublic("/api/member/register", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String mobile = call.required("mobile", "请输入手机号");
                String password = call.required("password", "请输入密码");
                checkCode(backend, mobile, "1", call.param("verifyCode"));
                if (member(backend, mobile) != null) {
                    throw new BackendServer.Fail("该手机号已注册");
                }
                long role = call.longParam("mRole", 0);
                Map<String, Object> member = new LinkedHashMap<>();
                member.put("memberId", backend.nextId("members", "memberId"));
                member.put("mobile", mobile);
                member.put("password", password);
                member.put("mRole", role);
                member.put("mbmState", 0);
                if (role == 1) {
                    member.put("realName", call.required("realname", "请输入姓名"));
                    member.put("companyName", call.required("companyname", "请输入公司名称"));
                    member.put("shopName", call.required("shopname", "请输入店铺名称"));
                    member.put("regionId", call.longParam("regionId", 0));
                    member.put("address", call.param("address", ""));
                    if (call.longParam("regionId", 0) == 0) {
                        throw new BackendServer.Fail("请选择所属区域");
                    }
                } else {
                    member.put("inviteCode", call.param("inviteCode", ""));
                    member.put("city", call.param("city", ""));
                }
                member.put("level", 1);
                member.put("staffid", 0);
                backend.table("members").add(member);
                call.message = "注册成功";
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("memberId", member.get("memberId"));
                return data;
            }
        });
        // 忘记密码：验证码（type 2）正确后改登录密码
        backend.routePublic("/api/other/forgetpassword", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String mobile = call.required("mobile", "请输入手机号");
                String password = call.required("password", "请输入新密码");
                Map<String, Object> member = member(backend, mobile);
                if (member == null) {
                    throw new BackendServer.Fail("该手机号未注册");
                }
                checkCode(backend, mobile, "2", call.param("verifyCode"));
                member.put("password", password);
                call.message = "密码重置成功，请重新登录";
                return null;
            }
        });
        // 重置支付密码：发到本会员手机的验证码（type 2）正确后改支付密码
        backend.route("/api/member/resetpaypwd", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String payPassword = call.required("paypwd", "请输入支付密码");
                checkCode(backend, BackendServer.text(call.member.get("mobile")), "2", call.param("verifyCode"));
                call.member.put("payPassword", payPassword);
                call.message = "支付密码重置成功";
                return null;
            }
        });
        // 省市区三级地区树（注册时未登录也要用）
        backend.routePublic("/api/config/getregionslist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                return backend.table("regions");
            }
        });
        // 本会员的收货地址
        backend.route("/api/member/getshippingaddresslist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                return mine(backend, "shippingAddresses", call);
            }
        });
        // 保存收货地址：shipAddressId 为 0 时新增，否则改本会员的那一条；省市区名按 regionId 从地区树取
        backend.route("/api/member/saveshippingaddress", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String shipName = call.required("shipName", "收货人不能为空");
                String mobile = call.required("mobile", "请输入正确的手机号码");
                String address = call.required("address", "详细地址不能为空");
                List<Map<String, Object>> regions = MiniProgramEndpoints.regionPath(backend.table("regions"), call.param("regionId"));
                if (regions == null || regions.size() != 3) {
                    throw new BackendServer.Fail("请选择所在地区");
                }
                long id = call.longParam("shipAddressId", 0);
                Map<String, Object> row = null;
                for (Map<String, Object> mine : mine(backend, "shippingAddresses", call)) {
                    if (BackendServer.same(mine.get("shipAddressId"), id)) {
                        row = mine;
                    }
                }
                if (row == null && id != 0) {
                    throw new BackendServer.Fail("收货地址不存在");
                }
                if (row == null) {
                    row = new LinkedHashMap<>();
                    row.put("memberId", call.member.get("memberId"));
                    row.put("shipAddressId", backend.nextId("shippingAddresses", "shipAddressId"));
                    backend.table("shippingAddresses").add(row);
                }
                row.put("shipName", shipName);
                row.put("mobile", mobile);
                row.put("provinceName", regions.get(0).get("regionName"));
                row.put("cityName", regions.get(1).get("regionName"));
                row.put("regionName", regions.get(2).get("regionName"));
                row.put("regionId", regions.get(2).get("regionId"));
                row.put("address", address);
                call.message = "保存成功";
                return row;
            }
        });
        // 配件专项金余额
        backend.route("/api/member/getpartspecialmoney", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Object money = call.member.get("specialMoney");
                return money == null ? 0.0 : money;
            }
        });
        // 专项金明细：本会员 from..to（含，yyyy-M-d 或 yyyy-MM-dd）之间的记录，新的在前，分页
        backend.route("/api/member/getpartspecialitemlist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String from = date(call.param("from"), "0000-01-01");
                String to = date(call.param("to"), "9999-12-31");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> row : mine(backend, "specialFundItems", call)) {
                    String day = String.valueOf(row.get("addTime")).substring(0, 10);
                    if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                        rows.add(row);
                    }
                }
                rows.sort((a, b) -> String.valueOf(b.get("addTime")).compareTo(String.valueOf(a.get("addTime"))));
                return BackendServer.page(rows, call);
            }
        });
        // 专项金申请：已有的申请（没有则 isApplyed 0），加上金额选项、协议和图片地址前缀
        backend.route("/api/member/getpartspecialapply", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> apply = new LinkedHashMap<>();
                apply.put("isApplyed", 0);
                for (Map<String, Object> row : mine(backend, "specialFundApplies", call)) {
                    apply.putAll(row);
                    apply.put("isApplyed", 1);
                }
                apply.putAll(backend.table("specialFundConfig").get(0));
                return apply;
            }
        });
        // 提交专项金申请：金额须是选项之一（万元），提交后待审核；图片键按读取时的字段名保存
        backend.route("/api/member/savepartspecialapply", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String realName = call.required("realName", "请输入姓名！");
                String mobile = call.required("mobile", "请输入联系方式！");
                double amount = Double.parseDouble(call.param("applyAmount", "0"));
                boolean allowed = false;
                for (String option : String.valueOf(backend.table("specialFundConfig").get(0).get("moneyList")).split(",")) {
                    allowed |= Double.parseDouble(option) * 10000 == amount;
                }
                if (!allowed) {
                    throw new BackendServer.Fail("请选择申请金额");
                }
                for (Map<String, Object> row : mine(backend, "specialFundApplies", call)) {
                    if (!BackendServer.same(row.get("auditState"), 2)) {
                        throw new BackendServer.Fail("您已提交过申请");
                    }
                }
                backend.table("specialFundApplies").removeAll(mine(backend, "specialFundApplies", call));
                Map<String, Object> apply = new LinkedHashMap<>();
                apply.put("memberId", call.member.get("memberId"));
                apply.put("realName", realName);
                apply.put("mobile", mobile);
                apply.put("applyAmount", amount);
                apply.put("idCardZhenUrl", call.param("idcardZhenurl", ""));
                apply.put("idCardFanUrl", call.param("idcardFanurl", ""));
                apply.put("licenceUrl", call.param("licenceUrl", ""));
                apply.put("auditState", 0);
                apply.put("auditReason", "");
                backend.table("specialFundApplies").add(apply);
                call.message = "提交成功，请等待审核";
                return null;
            }
        });
        // 代理类型：1 为一键全部分销
        backend.route("/api/product/getagenttype", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Object type = call.member.get("agentType");
                return type == null ? 0 : type;
            }
        });
        backend.route("/api/product/setagenttype", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                long type = call.longParam("isAgentone", 0);
                call.member.put("agentType", type);
                call.message = type == 1 ? "已开通全部分销" : "已关闭全部分销";
                return null;
            }
        });
        // 可代理的分类树（一级、二级），isAgented 按本会员给该店铺的代理记录；一级分类的子类全代理时为 1
        backend.route("/api/product/getcanagentcatelist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                String shopId = call.param("shopId", "0");
                List<Map<String, Object>> tree = new ArrayList<>();
                for (Map<String, Object> top : backend.table("markupCategories")) {
                    if (!BackendServer.same(top.get("parentId"), 0)) {
                        continue;
                    }
                    Map<String, Object> group = new LinkedHashMap<>(top);
                    List<Map<String, Object>> children = new ArrayList<>();
                    boolean all = true;
                    for (Map<String, Object> category : backend.table("markupCategories")) {
                        if (BackendServer.same(category.get("parentId"), top.get("categoryId"))) {
                            Map<String, Object> child = new LinkedHashMap<>(category);
                            boolean agented = agent(backend, call, shopId, category.get("categoryId")) != null;
                            child.put("isAgented", agented ? 1 : 0);
                            all &= agented;
                            children.add(child);
                        }
                    }
                    group.put("isAgented", all && !children.isEmpty() ? 1 : 0);
                    group.put("children", children);
                    tree.add(group);
                }
                return tree;
            }
        });
        // 保存代理的分类：该店铺的代理记录换成提交的二级分类
        backend.route("/api/product/categoryagentsave", new BackendServer.Endpoint() {
            @Override
            @SuppressWarnings("unchecked")
            public Object handle(BackendServer.Call call) {
                String shopId = call.required("agentShopId", "缺少代理店铺");
                Map<String, Object> shop = null;
                for (Map<String, Object> row : mine(backend, "agentShops", call)) {
                    if (BackendServer.same(row.get("shopId"), shopId)) {
                        shop = row;
                    }
                }
                if (shop == null) {
                    throw new BackendServer.Fail("代理店铺不存在");
                }
                Iterator<Map<String, Object>> rows = backend.table("categoryAgents").iterator();
                while (rows.hasNext()) {
                    Map<String, Object> row = rows.next();
                    if (BackendServer.same(row.get("memberId"), call.member.get("memberId")) && BackendServer.same(row.get("agentShopId"), shopId)) {
                        rows.remove();
                    }
                }
                Object list = call.body.get("categoryList");
                for (Map<String, Object> item : list == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) list) {
                    Map<String, Object> category = backend.find("markupCategories", "categoryId", item.get("categoryId"));
                    Map<String, Object> agent = new LinkedHashMap<>();
                    agent.put("memberId", call.member.get("memberId"));
                    agent.put("agentShopId", shop.get("shopId"));
                    agent.put("agentShopName", shop.get("shopName"));
                    agent.put("categoryId", category.get("categoryId"));
                    agent.put("categoryName", category.get("categoryName"));
                    backend.table("categoryAgents").add(agent);
                }
                call.message = "保存成功";
                return null;
            }
        });
        // 最新版本（appVersions 的最后一行）；其安装包由下面的下载地址给出
        backend.routePublic("/api/app/getversion", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                List<Map<String, Object>> versions = backend.table("appVersions");
                if (versions.isEmpty()) {
                    throw new BackendServer.Fail("暂无版本信息");
                }
                return versions.get(versions.size() - 1);
            }
        });
        for (final Map<String, Object> version : backend.table("appVersions")) {
            String path = String.valueOf(version.get("apkUrl")).replaceFirst("^https?://[^/]+", "");
            backend.routePublic(path, new BackendServer.Endpoint() {
                @Override
                public Object handle(BackendServer.Call call) {
                    // The download answers with a few UTF-8 bytes naming the version, not an
                    // installation package, whereas a real download address serves the package
                    // file itself.
                    return new BackendServer.Raw(("package " + version.get("versionName")).getBytes(StandardCharsets.UTF_8));
                }
            });
        }
    }

    private static Map<String, Object> member(BackendServer backend, String mobile) {
        for (Map<String, Object> member : backend.table("members")) {
            if (BackendServer.same(member.get("mobile"), mobile)) {
                return member;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> mine(BackendServer backend, String table, BackendServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : backend.table(table)) {
            if (BackendServer.same(row.get("memberId"), call.member.get("memberId"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static Map<String, Object> agent(BackendServer backend, BackendServer.Call call, String shopId, Object categoryId) {
        for (Map<String, Object> row : backend.table("categoryAgents")) {
            if (BackendServer.same(row.get("memberId"), call.member.get("memberId")) && BackendServer.same(row.get("agentShopId"), shopId)
                    && BackendServer.same(row.get("categoryId"), categoryId)) {
                return row;
            }
        }
        return null;
    }

    /** The code last sent to the mobile for the type must match; it is used up. */
    private static void checkCode(BackendServer backend, String mobile, String type, String code) {
        for (Map<String, Object> row : backend.table("smsCodes")) {
            if (BackendServer.same(row.get("mobile"), mobile) && BackendServer.same(row.get("type"), type) && BackendServer.same(row.get("code"), code)) {
                removeCode(backend, mobile, type);
                return;
            }
        }
        throw new BackendServer.Fail("验证码错误");
    }

    private static void removeCode(BackendServer backend, String mobile, String type) {
        Iterator<Map<String, Object>> rows = backend.table("smsCodes").iterator();
        while (rows.hasNext()) {
            Map<String, Object> row = rows.next();
            if (BackendServer.same(row.get("mobile"), mobile) && BackendServer.same(row.get("type"), type)) {
                rows.remove();
            }
        }
    }

    /** A date as yyyy-MM-dd (the app sends yyyy-M-d after a pick). */
    private static String date(String text, String fallback) {
        if (text == null || text.isEmpty()) {
            return fallback;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new SimpleDateFormat("yyyy-M-d", Locale.ROOT).parse(text));
        } catch (ParseException e) {
            throw new BackendServer.Fail("日期格式错误：" + text);
        }
    }
}
