/*
 * Part of the back-end stand-in (see BackendServer): order evaluation with photos, product
 * complaints and reviews, the tickets a shop of an order can use, and the category tree.
 * It also stands in for the object storage the photos go to: getassumerole hands out temporary
 * credentials, a PUT of the object's bytes at its path stores the object under them, and a GET
 * of its key answers the bytes (the reviews give each photo's key as that address).
 */
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class ProductEndpoints {
    /** how long the temporary storage credentials last */
    static final long CREDENTIAL_MILLIS = 3600 * 1000L;

    static void register(final BackendServer backend) {
        // 上传图片用的临时凭证（STS），一小时有效
        backend.route("/api/oss/getassumerole", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> credential = new LinkedHashMap<>();
                credential.put("accessKeyId", "STS." + random());
                credential.put("accessKeySecret", random());
                credential.put("securityToken", random());
                credential.put("expiration", System.currentTimeMillis() + CREDENTIAL_MILLIS);
                credential.put("memberId", call.member.get("memberId"));
                backend.table("ossCredentials").add(credential);
                return credential;
            }
        });
        // 对象存储：PUT 对象内容到 /bucket/key，凭证须是上面发出且未过期的；GET 读出
        backend.routeObjects(new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) throws Exception {
                String path = call.path.startsWith("/") ? call.path.substring(1) : call.path;
                if (call.method.equals("GET")) {
                    // 公共读：按 /key（应用的地址设置去掉了 bucket 所在的主机名）或 /bucket/key 读出对象内容
                    Map<String, Object> object = object(backend, path);
                    if (object == null) {
                        call.status = 404;
                        return new BackendServer.Raw(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                                + "<Message>The specified key does not exist.</Message></Error>").getBytes(StandardCharsets.UTF_8));
                    }
                    call.responseHeaders.put("Content-Type", String.valueOf(object.get("contentType")));
                    call.responseHeaders.put("ETag", "\"" + object.get("etag") + "\"");
                    return new BackendServer.Raw(object.get("bytes"));
                }
                // The credential is picked by its security token and by the Authorization header
                // starting with "OSS " and its access key id; the signature after the colon is
                // never checked in this stub, unlike OSS, which recomputes it from the request and
                // the secret and rejects a PUT whose signature does not match.
                Map<String, Object> credential = null;
                for (Map<String, Object> row : backend.table("ossCredentials")) {
                    if (BackendServer.same(row.get("securityToken"), header(call, "x-oss-security-token"))
                            && String.valueOf(header(call, "Authorization")).startsWith("OSS " + row.get("accessKeyId") + ":")) {
                        credential = row;
                    }
                }
                if (credential == null || ((Number) credential.get("expiration")).longValue() < System.currentTimeMillis()) {
                    call.status = 403;
                    return new BackendServer.Raw(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>InvalidAccessKeyId</Code>"
                            + "<Message>The security token you provided is invalid or expired.</Message><RequestId>" + random()
                            + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8));
                }
                Map<String, Object> object = new LinkedHashMap<>();
                object.put("bucket", path.substring(0, Math.max(0, path.indexOf('/'))));
                object.put("objectKey", path.substring(path.indexOf('/') + 1));
                object.put("size", call.rawBody.length);
                object.put("etag", String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(call.rawBody))));
                object.put("memberId", credential.get("memberId"));
                object.put("contentType", header(call, "Content-Type") == null ? "application/octet-stream" : header(call, "Content-Type"));
                object.put("bytes", call.rawBody);
                List<Map<String, Object>> objects = backend.table("ossObjects");
                for (int i = objects.size() - 1; i >= 0; i--) {
                    if (BackendServer.same(objects.get(i).get("objectKey"), object.get("objectKey"))
                            && BackendServer.same(objects.get(i).get("bucket"), object.get("bucket"))) {
                        objects.remove(i);
                    }
                }
                objects.add(object);
                call.responseHeaders.put("ETag", "\"" + object.get("etag") + "\"");
                call.responseHeaders.put("x-oss-request-id", random());
                return new BackendServer.Raw(new byte[0]);
            }
        });
        // 评价订单：已完成且可评价的订单，写入整体评分和每件商品的评价，订单不再可评价
        backend.route("/api/order/saveordercomment", new BackendServer.Endpoint() {
            @Override
            @SuppressWarnings("unchecked")
            public Object handle(BackendServer.Call call) {
                Map<String, Object> orderComment = (Map<String, Object>) call.body.get("ordercomment");
                List<Map<String, Object>> productComments = (List<Map<String, Object>>) call.body.get("productcommentList");
                if (orderComment == null || productComments == null) {
                    throw new BackendServer.Fail("评价内容不完整");
                }
                Map<String, Object> order = backend.find(PayEndpoints.ORDERS, "orderId", orderComment.get("orderId"));
                if (!BackendServer.same(order.get("memberId"), call.member.get("memberId"))) {
                    throw new BackendServer.Fail("记录不存在");
                }
                if (!BackendServer.same(order.get("canComment"), 1)) {
                    throw new BackendServer.Fail("该订单不能评价");
                }
                Map<String, Object> saved = new LinkedHashMap<>(orderComment);
                saved.put("memberId", call.member.get("memberId"));
                backend.table("orderComments").add(saved);
                for (Map<String, Object> item : productComments) {
                    Map<String, Object> comment = new LinkedHashMap<>();
                    comment.put("commentId", backend.nextId("productComments", "commentId"));
                    comment.put("productId", item.get("productId"));
                    comment.put("orderId", order.get("orderId"));
                    comment.put("oitemId", item.get("oitemId"));
                    comment.put("memberId", call.member.get("memberId"));
                    comment.put("memberName", call.member.get("memberName"));
                    comment.put("avatar", call.member.get("avatar"));
                    comment.put("reviewMark", item.get("reviewMark"));
                    comment.put("reviewContent", item.get("reviewContent"));
                    comment.put("commentImageList", item.get("productCommentImageList"));
                    backend.table("productComments").add(comment);
                }
                order.put("canComment", 0);
                call.message = "评价成功";
                return null;
            }
        });
        // 投诉商品
        backend.route("/api/product/savecomplaint", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> complaint = new LinkedHashMap<>();
                complaint.put("complaintId", backend.nextId("complaints", "complaintId"));
                complaint.put("productId", call.longParam("productId", 0));
                complaint.put("memberId", call.member.get("memberId"));
                complaint.put("complaintType", call.required("complainttype", "请选择投诉类型"));
                complaint.put("intro", call.required("Intro", "请填写投诉说明"));
                backend.table("complaints").add(complaint);
                call.message = "投诉已提交";
                return null;
            }
        });
        // 商品的评价，新的在前
        backend.route("/api/product/getproductcommentlist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                List<Map<String, Object>> comments = new ArrayList<>();
                for (Map<String, Object> row : backend.table("productComments")) {
                    if (BackendServer.same(row.get("productId"), call.required("productId", "缺少商品"))) {
                        comments.add(withImageAddresses(backend, row));
                    }
                }
                Collections.reverse(comments);
                return BackendServer.page(comments, call);
            }
        });
        // 订单中一个店铺可用的红包(0)/购物券(1)/优惠券(2)：本人的、未用的、在有效期内、满额够的、本店或全平台的，
        // 已给别的店选过的除外；data 是数组
        backend.route("/api/order/getcanuseticket", new BackendServer.Endpoint() {
            @Override
            @SuppressWarnings("unchecked")
            public Object handle(BackendServer.Call call) {
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
                double productAmount = Double.parseDouble(call.param("productAmount", "0"));
                List<Object> selected = call.body.get("selectedIdList") instanceof List ? (List<Object>) call.body.get("selectedIdList") : new ArrayList<>();
                List<Map<String, Object>> tickets = new ArrayList<>();
                for (Map<String, Object> row : backend.table("tickets")) {
                    boolean taken = false;
                    for (Object id : selected) {
                        taken |= BackendServer.same(row.get("ticketId"), id);
                    }
                    if (BackendServer.same(row.get("memberId"), call.member.get("memberId"))
                            && BackendServer.same(row.get("cpnType"), call.param("cpnType", "0"))
                            && (BackendServer.same(row.get("shopId"), call.param("shopId")) || BackendServer.same(row.get("shopId"), 0))
                            && BackendServer.same(row.get("used"), 0) && !taken
                            && ((Number) row.get("fullAmount")).doubleValue() <= productAmount
                            && String.valueOf(row.get("startDate")).compareTo(today) <= 0 && String.valueOf(row.get("endDate")).compareTo(today) >= 0) {
                        tickets.add(row);
                    }
                }
                return tickets;
            }
        });
        // 商品分类树：顶级分类，各带 children
        backend.route("/api/product/getcatelist", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                return children(backend, 0);
            }
        });
    }

    private static List<Map<String, Object>> children(BackendServer backend, Object parentId) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : backend.table("markupCategories")) {
            if (BackendServer.same(row.get("parentId"), parentId)) {
                Map<String, Object> category = new LinkedHashMap<>(row);
                category.put("children", children(backend, row.get("categoryId")));
                found.add(category);
            }
        }
        return found;
    }

    /** The stored object whose key (or bucket/key) is the path, the newest; null when there is none. */
    private static Map<String, Object> object(BackendServer backend, String path) {
        List<Map<String, Object>> objects = backend.table("ossObjects");
        for (int i = objects.size() - 1; i >= 0; i--) {
            Map<String, Object> object = objects.get(i);
            if (path.equals(object.get("objectKey")) || path.equals(object.get("bucket") + "/" + object.get("objectKey"))) {
                return object;
            }
        }
        return null;
    }

    /** A review with each photo's key (imageFile, "/key") given as its storage address, where the photo is stored. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> withImageAddresses(BackendServer backend, Map<String, Object> comment) {
        Map<String, Object> answer = new LinkedHashMap<>(comment);
        List<Map<String, Object>> images = new ArrayList<>();
        if (comment.get("commentImageList") instanceof List) {
            for (Map<String, Object> image : (List<Map<String, Object>>) comment.get("commentImageList")) {
                String key = String.valueOf(image.get("imageFile")).replaceFirst("^/", "");
                Map<String, Object> object = object(backend, key);
                Map<String, Object> shown = new LinkedHashMap<>(image);
                if (object != null) {
                    shown.put("imageFile", "https://" + object.get("bucket") + ".oss-cn-hangzhou.aliyuncs.com/" + key);
                }
                images.add(shown);
            }
        }
        answer.put("commentImageList", images);
        return answer;
    }

    private static String header(BackendServer.Call call, String name) {
        for (Map.Entry<String, List<String>> e : call.headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
