package com.cydabex;

public class LXIABProduct
{
    // 상품 아이디 (구글 플레이 SKU)
    protected String _id = "";
    // 상품 타입 (0: 소비 상품, 구매 즉시 소비 처리된다)
    protected int _type = 0;

    public LXIABProduct(String id, int type)
    {
        _id = id;
        _type = type;
    }

    public String getId()
    {
        return _id;
    }

    public int getType()
    {
        return _type;
    }
}
