// Stand-in for the web-service fault's business problem: descriptions and detail entries.
package com.oracle.retail.client.integration.services.exception.v1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class BusinessProblemDetail
{
    private List<String> problemDescription = new ArrayList<String>();

    private List<ProblemDetailEntry> problemDetailEntry = new ArrayList<ProblemDetailEntry>();

    public List<String> getProblemDescription()
    {
        return problemDescription;
    }

    public List<ProblemDetailEntry> getProblemDetailEntry()
    {
        return problemDetailEntry;
    }
}
