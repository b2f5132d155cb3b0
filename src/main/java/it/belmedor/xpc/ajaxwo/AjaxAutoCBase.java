/*
 * Turns a list of dictionaries into a JSON array of label/value objects and serves it as the
 * response to an action, with static helpers for fixed replies such as no results, expired session
 * or an empty array. createJsonContent builds the text by concatenating the protected fragments,
 * and generateResponse wraps it in a plain-text UTF-8 response kept out of the backtrack cache.
 */
package it.belmedor.xpc.ajaxwo;

import com.webobjects.appserver.WOActionResults;
import com.webobjects.appserver.WOResponse;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;

import it.belmedor.xpc.components.XTWOStringResponse;
import it.belmedor.xpc.helper.StringHelper;

public class AjaxAutoCBase
    implements WOActionResults
{

    public static final String jqUiTerm = "term";
    public static final String labelName = "label";
    public static final String valueName = "value";
    /**
     * codeName and descName are ready-made fragments that close one quoted value and open the next
     * key.
     */
    public static final String codeName = "\", \"code\": \"";
    public static final String descName = "\", \"desc\": \"";
    public static final String moreDataName = "moredata";

    public static final NSArray<String> labelValueArr = new NSArray<String>(labelName,valueName);
    public static final NSArray<String> valueLabelArr = new NSArray<String>(valueName,labelName);
    protected static final String arrStartWLabel = "[ { \"" + labelName + "\": \"";
    protected static final String labelNext = ", { \"" + labelName + "\": \"";
    protected static final String valuePre = "\", \"" + valueName + "\": \"";
    protected static final String moreDataPreNoQuote = "\", \"" + moreDataName + "\": ";
    protected static final String moreDataPreWQuote = "\", \"" + moreDataName + "\": \"";
    protected static final String objCloseNoQuote = " }";
    protected static final String objCloseWQuote = "\" }";
    protected static final String arrEnd = " ]";

    /**
     * Yields [ { "label": "Nessun risultato", "value": "" } ].
     */
    public static final String noSearchResultJsonStr = arrStartWLabel + "Nessun risultato" + valuePre + objCloseWQuote + arrEnd;

    public static final String noSessionJsonStr = arrStartWLabel + "Errore: nessuna sessione o sessione scaduta. Devi rifare il login.\", \"" + valueName + "\": \"" + objCloseWQuote + arrEnd;

    /**
     * Held untyped; recListAsDict and recordsList return the same array under generic views
     * without checking element types.
     */
    protected NSArray recList; // NSDictionary

    protected AjaxAutoCBase(NSArray recordsList)
    {
        recList = recordsList;
    }

    protected NSArray<NSDictionary<String,Object>> recListAsDict()
    {
        return recList;
    }

    public static WOActionResults errNoSessionJson() {
        return new XTWOStringResponse(noSessionJsonStr);
    }
    public static WOActionResults noSearchResultJson() {
        return new XTWOStringResponse(noSearchResultJsonStr);
    }

    public WOResponse generateResponse() {
        WOResponse response = new WOResponse();
        response.setStorePageInBacktrackCache(false);
        // WOResponse takes the value first and the header name second.
        response.setHeader("text/plain; charset=utf-8", "content-type");
        response.setContent(createJsonContent());
        return response;
    }

    protected String createJsonContent()
    {
        // Null and empty lists both give "[ ]" with no objects.
        if (recList==null || recList.count()==0)
            return "[ ]";
        int count = recList.count();
        // Capacity guess of 128 characters per record, only to limit buffer growth.
        StringBuilder s = new StringBuilder(128*count);
        String label, value;
        NSDictionary<String,Object> elem;
        boolean first = true;

        for (int i=0; i<count; i++)
        {
            elem = (NSDictionary<String,Object>)recList.objectAtIndex(i);
            // The first object opens the array and later ones start with a comma, so two records
            // give [ { "label": "A", "value": "1" }, { "label": "B", "value": "2" } ].
            if (first) {
                first = false;
                s.append(arrStartWLabel);
            } else
                s.append(labelNext);
            // Both entries go through StringHelper.jsonStrForValueForKey and are placed between
            // quotes; keys other than label and value are ignored.
            label = StringHelper.jsonStrForValueForKey(elem.objectForKey(labelName));
            value = StringHelper.jsonStrForValueForKey(elem.objectForKey(valueName));
            s.append(label);
            s.append(valuePre);
            s.append(value);
            s.append(objCloseWQuote);
        }
        return s.append(arrEnd).toString();
    }

    public static WOActionResults emptyJson() {
        return new XTWOStringResponse("[ ]");
    }

    public NSArray<NSDictionary> recordsList() {
        return recList;
    }

    public void setRecordsList(NSArray<NSDictionary> recordsList) {
        recList = recordsList;
    }

    public boolean hasRecords() {
        if (recList==null || recList.count()<=0)
            return false;
        return true;
    }
}
