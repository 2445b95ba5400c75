/*
 * Groups integer status code constants under a nested interface, plus an empty Marker interface.
 * CODE_210 and CODE_210_B share the value 210, so one switch statement cannot use both as case
 * labels.
 */
package pl.torvavik.os.settings;

public interface Constants {

    interface StatusCodes {
        int CODE_1 = 1;
        int CODE_2 = 2;
        int CODE_3 = 3;
        int CODE_4 = 4;
        int CODE_5 = 5;
        int CODE_200 = 200;
        int CODE_210 = 210;
        int CODE_100 = 100;
        int CODE_101 = 101;
        int CODE_102 = 102;
        int CODE_103 = 103;
        int CODE_104 = 104;
        int CODE_105 = 105;
        int CODE_106 = 106;
        int CODE_107 = 107;

        int CODE_210_B = 210;
        int CODE_300 = 300;
        int CODE_301 = 301;

        int CODE_302 = 302;
        int CODE_303 = 303;


    }
    /**
     * The type Marker.
     */
    interface Marker {
    }


}
