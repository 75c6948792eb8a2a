/*
 * Part of the back-end stand-in (see BackendServer): sign-in and the member's own account.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

class AccountEndpoints {
    static void register(final BackendServer backend) {
        // 登录：mobile + password（MD5），回答即 LoginInfo，不带外层信封
        backend.routePublic("/api/member/login", new BackendServer.Endpoint() {
            @Override
            public Object handle(BackendServer.Call call) {
                Map<String, Object> answer = new LinkedHashMap<>();
                for (Map<String, Object> member : backend.table("members")) {
                    if (BackendServer.same(member.get("mobile"), call.param("mobile"))
                            && BackendServer.same(member.get("password"), call.param("password"))) {
                        for (Map.Entry<String, Object> e : member.entrySet()) {
                            if (!e.getKey().equals("password")) {
                                answer.put(e.getKey(), BackendServer.text(e.getValue()));
                            }
                        }
                        answer.put("success", "true");
                        answer.put("message", "登录成功");
                        answer.put("access_token", backend.newToken(member));
                        answer.put("token_type", "Bearer");
                        return new BackendServer.Raw(answer);
                    }
                }
                answer.put("success", "false");
                answer.put("message", "手机号或密码错误");
                return new BackendServer.Raw(answer);
            }
        });
    }
}
