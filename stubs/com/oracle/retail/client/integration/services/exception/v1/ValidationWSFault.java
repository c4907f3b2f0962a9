// Stand-in for the web-service validation fault's detail bean.
package com.oracle.retail.client.integration.services.exception.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ValidationWSFault
{
    private List<BusinessProblemDetail> businessProblemDetail = new ArrayList<BusinessProblemDetail>();

    public List<BusinessProblemDetail> getBusinessProblemDetail()
    {
        return businessProblemDetail;
    }
}
