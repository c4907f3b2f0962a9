// Stand-in for the returns management service's validation fault, mapped through JAX-WS.
package com.oracle.retail.rm.integration.services.returnsmgmtservice.v1;

import javax.xml.ws.WebFault;

import com.oracle.retail.client.integration.services.exception.v1.ValidationWSFault;

@WebFault(name = "ValidationWSFault")
public class ValidationWSFaultException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final ValidationWSFault faultInfo;

    public ValidationWSFaultException(String message, ValidationWSFault faultInfo)
    {
        super(message);
        this.faultInfo = faultInfo;
    }

    public ValidationWSFault getFaultInfo()
    {
        return faultInfo;
    }
}
