/*
 * Copies the resultStatus and result entries out of the map that Alipay payV2 returns; a null map
 * leaves both fields null, so callers must handle null.
 */
package com.ralmerex.pay.alipay;

import java.util.Map;

/**
 * 支付宝 payV2 的返回：resultStatus（9000 成功，8000 处理中，其余失败）、result
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
