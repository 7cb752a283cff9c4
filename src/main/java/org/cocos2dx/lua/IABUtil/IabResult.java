package org.cocos2dx.lua.IABUtil;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess()} and {@link #isFailure()}.
 */
//支付相应结果以及对结果的处理
public class IabResult {
    /**
     * Only a response of 0 counts as success; any other code, negative or positive, is a failure.
     */
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null, empty or whitespace-only message is replaced by the description looked up for
        // the response code.
        if (message == null || message.trim().length() == 0) {
        	//如果消息是无效的，使用响应返回一个消息
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
        	//否则直接输出消息
            mMessage = message;
        }
    }
	//返回响应
    public int getResponse() { return mResponse; }
	//返回结果消息
    public String getMessage() { return mMessage; }
	//如果返回的结果是成功返回true，否则是false
    public boolean isSuccess() { return mResponse == 0; }
	//isSuccess()返回的是false，则此处为true，否则是false
    public boolean isFailure() { return !isSuccess(); }
	//返回结果消息的字符串
    public String toString() { return getMessage(); }
}
