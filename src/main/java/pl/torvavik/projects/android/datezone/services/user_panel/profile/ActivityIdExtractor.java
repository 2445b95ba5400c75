package pl.torvavik.projects.android.datezone.services.user_panel.profile;

import ch.qos.logback.classic.Logger;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.Function;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.Tokenizers;

/**
 * extracts an activityId from html page body <br>
 *     used for decoding raw javaScript method of listen:<br>
 *         function listen(last_modified, etag){<br>
 *             $.ajax({<br>
 *                 type: "GET",<br>
 *                 url: '...',<br>
 *                 dataType: 'jsonp',<br>
 *                         data: {last_modified: last_modified, etag: etag},<br>
 *                         ifModified: true,<br>
 *                         success: function(data){<br>
 *                              alert(data);<br>
 *                          },<br>
 *                          complete: function(req, err){<br>
 *                                  window.setTimeout(listen(req.getResponseHeader("Last-Modified"), req.getResponseHeader("ETag")),1000);<br>
 *                               }<br>
 *                 });  </br>
 *             }
 *         </br>
 *          </br>
 */

public class ActivityIdExtractor {

    /**
     * get activityId from raw docuemnt object
     * @param doc   doc
     * @return  string activityId or null
     */
    public static String getCoarSoActivity(Document doc){
        // Uses a new extractor per call; nothing is kept between documents.
        return  new ActivityIdExtractor().getActivityIdFromPage(doc);
    }

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * parse activityId from listen(); method given after login
     * @param doc document
     * @return activityId
     */
    public String getActivityIdFromPage(Document doc) {
        // Returns null instead of throwing when any step fails. Example: the line "url:
        // 'x?id=abc'," yields "'x?id=abc" from findActivityId, and then "abc".
        String activityId = null;
        try {
            Elements scripts = doc.getElementsByTag("script");
            Element scriptWithListenFunction =
                    findScriptWithListenFunction(scripts);
            if(scriptWithListenFunction!=null) {
                String script = scriptWithListenFunction.data();
                if(script != null) {
                    Function fn = Function.findFunction(new Tokenizers().getFunctions(script),"listen");
                    if(fn != null) {
                        String body = fn.getBody();
                        String activityIdFull = findActivityId(body!=null ? body : "");
                        if(activityIdFull != null) {
                            int indEqual = activityIdFull.indexOf("id=");
                            if(indEqual != -1)
                                activityId = activityIdFull.substring(indEqual + 3);
                        }
                    }
                }
            } else {
                getLogger().error("Parsing data in class: {} partial failed!. No 'script with listen function' on document!", getClass().getSimpleName());
            }


        }catch (Exception e) {
            getLogger().warn("Can't get activityId from user panel: " + e.getMessage());
        }
        return activityId;
    }

    /**
     * find script having listen(); function
     * @param scripts scripts
     * @return  null or script having listen
     */
    private Element findScriptWithListenFunction(Elements scripts) {
        for(Element e : scripts) {
            // Needs this exact signature text, spacing included. The first matching script is
            // used.
            if(e.data().contains("function listen(last_modified, etag)"))
                return e;
        }
        return null;
    }

    /**
     * detect the url line of the listen function body
     * @param body  body
     * @return  quoted url value or null
     */
    private String findActivityId(String body) {
       // Only the first line containing "url:" is used. The result keeps the opening quote and
       // drops the closing one. A line with no quote throws StringIndexOutOfBoundsException, which
       // the caller catches, so the result is null.
       String[] splited= body.split("\\n");
        for(String part : splited) {
            if(part.contains("url:"))
                return part.substring(
                        part.indexOf("'"),
                        part.lastIndexOf("'"));

        }
        return null;
    }
}
