/*
 * Receives the bill-recognition API result and turns it into UI updates and event records on the
 * screenshot service. Both success and failure are posted to the service's handler, so the
 * companion's handlers run on that handler's thread, and nothing happens if the handler is null.
 * Every branch follows the same shape: record an event through the application object with
 * sceneCode == 300 as a flag, call onDialogLaunch, show a result in billDialog when
 * BillPrefs.isV2Style() is true or in floatWindow otherwise, then call finishRecognitionStatic.
 */
package com.norreria.bai

import app.accessibility.ErrorType
import app.billing.BillPrefs
import app.net.ApiCallback

/**
 * 账单信息回调
 *
 * 用于处理账单信息请求的回调，提供成功和失败两种处理方式，结果切回服务的 Handler 处理。
 *
 * @param service 调用方服务（宿主）
 * @param sceneCode 场景代码（是否为 300 会随事件记录）
 * @param extra 额外参数（随事件一并记录）
 *
 */
class BillInfoCallback(private val service: ScreenshotService, private val sceneCode: Int, private val extra: String?) : ApiCallback {

    fun postBillResult(result: com.norreria.bai.model.BillInfoModel) {
        service.handler?.post {
            handleBillResult(result, service, sceneCode, extra)
        }
    }

    override fun onSuccess(result: Any?) {
        // The unchecked cast throws if the client delivers null or any other type, and that
        // happens before anything is posted.
        postBillResult(result as com.norreria.bai.model.BillInfoModel)
    }

    override fun onFailure(code: Int, error: String) {
        service.handler?.post {
            handleFailure(code, service, error, sceneCode, extra)
        }
    }

    companion object {
        private fun handleBillResult(result: com.norreria.bai.model.BillInfoModel, service: ScreenshotService, sceneCode: Int, extra: String?) {
            // An empty reply list is treated as an unusable answer and shows the generic
            // ERROR_NORMAL message.
            if (result.replys.isEmpty()) {
                (service.applicationContext as MyApp).recordEvent(false, true, sceneCode == 300, "", "", true, "回复无有效内容", extra ?: "")
                ScreenshotService.onDialogLaunch(service)
                if (BillPrefs.isV2Style()) {
                    service.billDialog?.showError(ErrorType.ERROR_NORMAL)
                } else {
                    service.floatWindow?.showError(ErrorType.ERROR_NORMAL)
                }
                ScreenshotService.finishRecognitionStatic(service)
            } else {
                // Only the first reply is read; any further replies are ignored.
                val dto = result.replys[0]
                // A reply without ledger_detail shows ERROR_USE_SERVER with the server's own title
                // and text, either of which may be null.
                if (dto.ledger_detail == null) {
                    (service.applicationContext as MyApp).recordEvent(false, true, sceneCode == 300, "", "", true, "回复无账单内容", extra ?: "")
                    ScreenshotService.onDialogLaunch(service)
                    if (BillPrefs.isV2Style()) {
                        service.billDialog?.showError(
                            ErrorType.ERROR_USE_SERVER,
                            dto.content?.title,
                            dto.content?.text
                        )
                    } else {
                        service.floatWindow?.showError(
                            ErrorType.ERROR_USE_SERVER,
                            dto.content?.title,
                            dto.content?.text
                        )
                    }
                    ScreenshotService.finishRecognitionStatic(service)
                } else {
                    ScreenshotService.setPendingBill(service, result)

                    // 获取展示参数
                    val categoryName = dto.ledger_detail.category?.name
                    val remark = dto.ledger_detail.detail?.remark
                    // For category "Food" and remark "Lunch" the title is "Food - Lunch"; the same
                    // title and amount are also passed to the success event.
                    val title = "$categoryName - $remark"
                    val amount = dto.ledger_detail.detail?.amount_str
                    // Only type 1 counts as income; a missing detail or any other type is treated
                    // as not income, and the display calls receive the inverted flag.
                    val isIncome = dto.ledger_detail.detail?.type == 1
                    val iconUrl: String? = dto.ledger_detail.category?.icon?.img_url

                    // 传递基础数据
                    ScreenshotService.onDialogLaunch(service)
                    if (BillPrefs.isV2Style()) {
                        service.billDialog?.showSuccess(title, amount, !isIncome, dto.ledger_detail.detail?.record_ts.toString(), iconUrl)
                    } else {
                        service.floatWindow?.showSuccess(title, amount, !isIncome, dto.ledger_detail.detail?.record_ts.toString(), iconUrl)
                    }
                    // The quick flag is set only on this success path, never on an error path.
                    BillPrefs.setQuickFlag()
                    (service.applicationContext as MyApp).recordEvent(true, true, sceneCode == 300, title, amount, isIncome, "", extra ?: "")
                    ScreenshotService.finishRecognitionStatic(service)
                }
            }
        }

        private fun handleFailure(code: Int, service: ScreenshotService, error: String, sceneCode: Int, extra: String?) {
            when (code) {
                // Codes 10006 to 10008 form the token-expiry group and show TOKEN_EXPIRED; every
                // other code falls to the ERROR_NET branch.
                10006, 10007, 10008 -> {
                    // Token过期类错误
                    ScreenshotService.onDialogLaunch(service)
                    if (BillPrefs.isV2Style()) {
                        service.billDialog?.showError(ErrorType.TOKEN_EXPIRED)
                    } else {
                        service.floatWindow?.showError(ErrorType.TOKEN_EXPIRED)
                    }
                    // An empty error message is replaced by a fixed default text, so the recorded
                    // event always carries a reason.
                    var e = error; if (e.isEmpty()) e = "token过期"
                    (service.applicationContext as MyApp).recordEvent(false, true, sceneCode == 300, "", "", true, e, extra ?: "")
                    ScreenshotService.finishRecognitionStatic(service)
                }
                else -> {
                    // 其他错误
                    var e = error; if (e.isEmpty()) e = "网络异常"
                    (service.applicationContext as MyApp).recordEvent(false, true, sceneCode == 300, "", "", true, e, extra ?: "")
                    ScreenshotService.onDialogLaunch(service)
                    ScreenshotService.finishRecognitionStatic(service)
                    if (BillPrefs.isV2Style()) {
                        service.billDialog?.showError(ErrorType.ERROR_NET)
                    } else {
                        service.floatWindow?.showError(ErrorType.ERROR_NET)
                    }
                }
            }
        }
    }
}
