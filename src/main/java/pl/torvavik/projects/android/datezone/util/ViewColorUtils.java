package pl.torvavik.projects.android.datezone.util;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import pl.torvavik.base.common.R;
import pl.torvavik.os.messages.MessageManager;

public class ViewColorUtils {



    /**
     * <p>
     * Metoda ustawiająca zielony kolor tła lub tekstu przekazanego view
     * </p>
     * @param viewToSetColor
     * @param isBgNotText
     */
    private static void setViewWithGreen(View viewToSetColor,boolean isBgNotText) {
        int color = ContextCompat.getColor(viewToSetColor.getContext(),R.color.green_positive);
        // ustawienie koloru
        setViewBgOrTextInternal(viewToSetColor,color,isBgNotText);
    }

    /**
     * <p>
     * Metoda ustawiająca czerwony kolor tła lub tekstu przekazanego view
     * </p>
     * @param viewToSetColor
     * @param isBgNotText
     */
    private static void setViewWithRed(View viewToSetColor,boolean isBgNotText) {
        int color = ContextCompat.getColor(viewToSetColor.getContext(),R.color.red_negative);
        // ustawienie koloru
        setViewBgOrTextInternal(viewToSetColor,color,isBgNotText);
    }

    /**
     * <p>
     * Metoda ustawiająca pomarańczowy kolor tła lub tekstu przekazanego view
     * </p>
     * @param viewToSetColor
     * @param isBgNotText
     */
    private static void setViewWithYellow(View viewToSetColor,boolean isBgNotText) {
        int color = ContextCompat.getColor(viewToSetColor.getContext(),R.color.orange5);
        // ustawienie koloru
        setViewBgOrTextInternal(viewToSetColor,color,isBgNotText);
    }
    /**
     * @param viewToSetColor {@link View} widok
     * @param color int kolor
     * @param isBgNotText boolean
     */
    private static void setViewBgOrTextInternal(
            View viewToSetColor,
            int color,
            boolean isBgNotText) {

        if(isBgNotText) {
            viewToSetColor.setBackgroundColor(color);
        } else if(TextView.class.isAssignableFrom(viewToSetColor.getClass())){
            ((TextView)viewToSetColor).setTextColor(color);
        }
    }

    public static void setViewBgBaseOnErrorMessage(View viewToSetBackColor,
                                                MessageManager.DefaultMessage message) {
        setViewBaseOnErrorMessage(viewToSetBackColor,message,true);
    }

    public static void setViewTextBaseOnErrorMessage(TextView viewToSetBackColor,
                                                MessageManager.DefaultMessage message) {
        setViewBaseOnErrorMessage(viewToSetBackColor,message,false);
    }

    /**
     * <p>
     * Metoda ustawiająca kolor tła lub tekstu view w zależności od statusu wiadomości
     * </p>
     * @param viewToSetColor
     * @param message {@link MessageManager.DefaultMessage}
     */
    private static void setViewBaseOnErrorMessage(View viewToSetColor,
                                           MessageManager.DefaultMessage message,boolean isBgNotText) {
        /**
         * w zależności od statusu
         * wypełnia widok przekazanym kolorem.
         */
        switch (message.getMessageTypeId()) {
            case -1: setViewWithRed(viewToSetColor,isBgNotText); break;
            case 0: setViewWithYellow(viewToSetColor,isBgNotText); break;
            case 1: setViewWithGreen(viewToSetColor,isBgNotText); break;
            default: break;
        }
    }

    //region View prev(View sibilingView)
    /**
     * <p>
     * Metoda zwracająca view poprzedzający podany view w jego rodzicu
     * </p>
     * @param sibilingView view, którego rodzeństwo pozycji poprzedniej
     *                     ma zostać znalezione.
     * @return rodzeństwo view lub null
     */
    public static View prev(View sibilingView) {
        if(sibilingView != null) {
            // pobietamy parenta
            ViewParent parent = sibilingView.getParent();

            if(parent != null &&
                    ViewGroup.class.isAssignableFrom(parent.getClass())) {
                ViewGroup parentGroup =
                        (ViewGroup) parent;

                int sibilingIndex =
                        parentGroup.indexOfChild(
                                sibilingView);

                int prevIndex = sibilingIndex-1;
                if(prevIndex >= 0) {
                    return parentGroup.getChildAt(prevIndex);
                }

            }
        }
        return null;
    }
    //endregion

    //region View next(View sibilingView)
    /**
     * <p>
     * Metoda zwracająca view następujący po podanym view w jego rodzicu
     * </p>
     * @param sibilingView view, którego rodzeństwo pozycji następnej
     *                     ma zostać znalezione.
     * @return rodzeństwo view lub null
     */
    public static View next(View sibilingView) {
        if(sibilingView != null) {
            // pobietamy parenta
            ViewParent parent = sibilingView.getParent();

            if(parent != null &&
                    ViewGroup.class.isAssignableFrom(
                            parent.getClass())) {

                ViewGroup parentGroup =
                        (ViewGroup) parent;

                int sibilingIndex =
                        parentGroup.indexOfChild(
                                sibilingView);

                int nextIndex = sibilingIndex+1;
                if(parentGroup.getChildCount() > nextIndex) {
                    return parentGroup.getChildAt(nextIndex);
                }

            }
        }
        return null;
    }
    //endregion

}
