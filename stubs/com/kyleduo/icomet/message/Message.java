/*
 * Stand-in for the iComet client library's message type (com.kyleduo.icomet.message.Message):
 * only the Content that ICometService puts into its broadcast and ICometReceiver casts back.
 */
package com.kyleduo.icomet.message;

import java.io.Serializable;

public class Message {

    /**
     * One message of a channel, as the iComet server sends it.
     */
    public static class Content implements Serializable {
        public String time;
        public String from;
        public String text;
        public String id;

        @Override
        public String toString() {
            return "Content{time='" + time + "', from='" + from + "', text='" + text
                    + "', id='" + id + "'}";
        }
    }
}
