// Stand-in for the web-service validation fault's detail bean.
package com.oracle.retail.client.integration.services.exception.v1;

import java.util.ArrayList;
import java.util.List;

public class ValidationWSFault
{
    private List<BusinessProblemDetail> businessProblemDetail = new ArrayList<BusinessProblemDetail>();

    public List<BusinessProblemDetail> getBusinessProblemDetail()
    {
        return businessProblemDetail;
    }
}
