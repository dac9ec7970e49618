/*
 * Holds int codes for three download states: start, pause and finish.
 */
package com.quavalor.jy.qiche.core.http.okdownload;

public class OkDownloadStatus {

    public final static int START = 0x01;
    public final static int PAUSE = 0x02;
    public final static int FINISH = 0x03;
}
