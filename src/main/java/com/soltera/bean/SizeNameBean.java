package com.soltera.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A goods size attribute and its values.
 */
public class SizeNameBean {
    private String name;
    private List<SizeAttributeBean> saleVo = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<SizeAttributeBean> getSaleVo() {
        return saleVo;
    }
}
