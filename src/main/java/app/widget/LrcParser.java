/*
 * Parses a cached lyric file into a list of LrcContent lines. parseLyric reads the file for the
 * given info, first tries to decrypt the text and keeps the plain text if that throws, then splits
 * it into lines. A line with a bracketed tag becomes one entry, timed through parseTimeTag only
 * when the lyric status is 1 or isOwner() is true, and any other non-empty line becomes an untimed
 * entry. Entries are appended to lines, which is never cleared, so a second parse adds to the
 * first.
 */
package app.widget;

import android.text.TextUtils;

import com.obrerel.model.LrcContent;
import com.obrerel.model.LycisInfo;
import com.obrerel.storage.cache.CacheFiles;
import com.obrerel.storage.cache.LycisInfoCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LrcParser {

    private LrcContent currentLine;
    private List<LrcContent> lines;

    public LrcParser() {
        currentLine = new LrcContent();
        lines = new ArrayList<LrcContent>();
    }

    public List<LrcContent> getLines() {
        return lines;
    }

    /**
     * For a tag like 01:02.50, both separators become @, giving the fields 1, 2 and 50, and the
     * result is (1*60 + 2)*1000 + 50*10 = 62500 ms, so the last field counts hundredths. Fewer
     * than three fields give 0; a non-numeric field throws NumberFormatException.
     */
    public int parseTimeTag(String timeTag) {
        timeTag = timeTag.replace(":", ".");
        timeTag = timeTag.replace(".", "@");
        String[] times = timeTag.split("@");
        if (times.length < 3){
            return 0;
        } else {
            int start = 0;
            int min = Integer.parseInt(times[start++]);
            int sec = Integer.parseInt(times[start++]);
            int mill_sec = Integer.parseInt(times[start]);
            return (min * 60 + sec) * 1000 + mill_sec * 10;
        }
    }


    public void parseLyric(LycisInfo lycisInfo) {
        if (lycisInfo == null || TextUtils.isEmpty(lycisInfo.getLyricFileName())) return;


        File file = LycisInfoCache.getLyricFile(lycisInfo);
        if (!file.exists()) return;

        String content = CacheFiles.readFileText(file);
        if (TextUtils.isEmpty(content)) return;

        // Any other exception during parsing is swallowed, keeping the lines gathered so far.
        try {
            try {
                //新版本歌词解析,歌词加密
                content = LycisInfoCache.decrypt(content.getBytes());
            } catch (Exception exception) {
                //解析兼容老版本歌词,歌词无加密
            } finally {
                // The parsing sits in the finally block, so it runs on the decrypted text or, when
                // decryption throws, on the text as read from the file.
                content = content.replaceAll("\r\n", "\n");
                String[] important = content.split("\n");

                for (int i = 0; i < important.length; i++) {
                    // 处理 [00:22.86]拽又怎样
                    if (important[i].indexOf("]") > 0) {
                        //转换成统一的标识 [00:00.0]@歌词
                        String[] tempArray = important[i].replace("[", "").replace("]", "@").split("@");

                        // A tag with no text after it yields a single field, so that line is
                        // dropped.
                        if (tempArray.length > 1) {
                            currentLine.setLrcStr(tempArray[1]);
                            if (lycisInfo.getLyricStatus() == 1 || lycisInfo.isOwner()) {
                                try {
                                    int time = parseTimeTag(tempArray[0]);
                                    currentLine.setLrcTime(time);
                                    currentLine.setHasTime(true);
                                } catch (NumberFormatException e) {
                                    // A tag that is not numeric leaves the text untimed.
                                }
                            }
                            lines.add(currentLine);
                            currentLine = new LrcContent();
                        }
                    } else if (!TextUtils.isEmpty(important[i])) { // 处理不带时间标签的歌词行
                        currentLine.setLrcStr(important[i]);
                        lines.add(currentLine);
                        currentLine = new LrcContent();
                    }
                }
            }
        } catch (Exception e) {
        }
    }



}
