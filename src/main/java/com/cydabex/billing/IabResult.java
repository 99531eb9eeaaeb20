/*
 * Pairs a response code with a message; only code 0 counts as success, and getMessage appends the
 * code, as in "User canceled. (response: 1)".
 */
package com.cydabex.billing;

// 결제 서비스 요청의 응답 코드와 메시지를 저장한다.
public class IabResult
{
    private int _response;
    private String _message;

    public IabResult(int response, String message)
    {
        _response = response;
        _message = message;
    }

    public boolean isSuccess()
    {
        return _response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage()
    {
        return _message + " (response: " + _response + ")";
    }
}
