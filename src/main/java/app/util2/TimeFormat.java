/*
 * Converts frame counts, millisecond durations and epoch timestamps into display strings and
 * analytics bucket labels. Frame-based methods divide by the frame rate from AppContext and round
 * to whole seconds before splitting into hours, minutes and seconds. Clock-style methods truncate
 * milliseconds with integer division. Date methods format with Locale.US in the device's default
 * time zone, and the bucket methods cast to int seconds and map them onto fixed ranges.
 */
package app.util2;

import app.ui.base2.AppContext;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @desc 帧率相关，帧数转时间
 */
public class TimeFormat {

    /**
     * Frames times 1000, divided by the rate, gives milliseconds. For example, 45 frames at 30 fps
     * gives 1500 ms, which formats as "1.5s".
     */
    public static String formatFrameSeconds(double frames) {
        return formatSeconds(frames * 1000 / AppContext.getInstance().getFrameRate());
    }

    public static String formatDuration(long frames) {
        return formatDurationWithMode(frames, 0);
    }

    public static String formatDurationRange(long inFrames, long outFrames) {
        // When the out point reaches an hour, the in point is forced to mode 3 so both sides show
        // an hour field. For example, at 30 fps, 90 and 108000 frames give "0:00:03 | 1:00:00".
        long roundTime = Math.round(outFrames * 1.0f / AppContext.getInstance().getFrameRate());
        if (roundTime / 3600 > 0) {
            return formatDurationWithMode(inFrames, 3) + " | " + formatDuration(outFrames);
        } else {
            return formatDuration(inFrames) + " | " + formatDuration(outFrames);
        }
    }

    /**
     * 帧数转时间字符串。mode 2：小时折算为分钟，最多显示99分钟；mode 3：始终显示小时位；其余：有小时时才显示小时位
     */
    public static String formatDurationWithMode(long frames, int mode) {
        // Rounds to the nearest second in float math. For example, 75 frames at 30 fps is 2.5,
        // which becomes 3.
        long roundTime = Math.round(frames * 1.0f / AppContext.getInstance().getFrameRate());
        int sec = (int) (roundTime % 60);
        int min = (int) (roundTime / 60 % 60);
        int hour = (int) (roundTime / 3600);
        switch (mode) {
            // For example, 3725 s gives "1:02:05" and 65 s gives "01:05".
            default:
                if (hour > 0) {
                    return String.format(Locale.US, "%d:%02d:%02d", hour, min, sec);
                }


                return String.format(Locale.US, "%02d:%02d", min, sec);
            case 2:
                if (hour > 0) {
                    // Hours are folded into minutes. 1 h 10 min 5 s shows "70:05", and above 99
                    // minutes the output is pinned at "99:60".
                    min += 60 * hour;
                    return String.format(Locale.US, "%02d:%02d", Math.min(min, 99), min <= 99 ? sec : 60);
                }


                return String.format(Locale.US, "%02d:%02d", min, sec);
            case 3:
                if (hour > 0) {
                    return String.format(Locale.US, "%d:%02d:%02d", hour, min, sec);
                }


                // Mode 3 keeps a zero hour field. For example, 65 s gives "0:01:05".
                return String.format(Locale.US, "%d:%02d:%02d", 0, min, sec);
        }
    }

    /**
     * 毫秒时长转为 HH:mm:ss 时间格式
     */
    public static String formatClockFromMs(long inMilltimes) {
        long msec = inMilltimes;
        // Integer division drops leftover milliseconds. For example, 3661000 gives "1:01:01" and
        // 59999 gives "00:59".
        long sec = msec / 1000;
        long h = sec / 3600;
        long m = (sec / 60) % 60;
        long s = sec % 60;
        if (h > 0)
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        else
            return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * 返回时间转换"yyyy-MM-dd HH:mm:ss"格式
     *
     * @return 时间
     */
    public static String formatDateTime(long time) {
        // A new formatter is created per call because SimpleDateFormat holds mutable state. The
        // device's default time zone applies.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return dateFormat.format(new Date(time));
    }

    /**
     * 返回时间转换"yyyy-MM-dd"格式
     *
     * @return 时间
     */
    public static String formatDate(long time) {
        SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormatter2.format(new Date(time));
    }

    /**
     * 返回时间转换为想要的pattern 格式
     */
    public static String formatDateWithPattern(long time, String pattern) {
        String formatDate = null;
        try {
            SimpleDateFormat dateFormatter2 = new SimpleDateFormat(pattern, Locale.US);
            formatDate = dateFormatter2.format(new Date(time));
        } catch (Exception e) {
        }
        // Null when the pattern is rejected, since the exception is swallowed.
        return formatDate;
    }

    /**
     * 按毫秒1000进制转换
     */
    public static String formatSeconds(double ms) {
        BigDecimal bigDecimal = BigDecimal.valueOf(ms / 1000);
        // ROUND_FLOOR cuts to one decimal. For example, 1999 ms gives 1.9, so the output is
        // "1.9s", and 2000 ms gives "2.0s".
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_FLOOR);

        return bigDecimal.doubleValue()+"s";
    }

    /**
     * 按100毫秒1000进制转换
     */
    public static String formatTimecode(long ms) {
        // Tenths of a second come from the hundreds digit. For example, 61234 ms gives "1:01.2".
        // Minutes are unpadded.
        long sub = ms / 100 % 10;
        long sec = ms / 1000;
        long sec_s = sec % 60;
        long sec_f = sec / 60 % 60;
        long sec_h = sec / 3600;
        if (sec_h > 0)
            return String.format(Locale.US, "%d:%02d:%02d.%1d", sec_h, sec_f, sec_s, sub);
        else
            return String.format(Locale.US, "%d:%02d.%1d", sec_f, sec_s, sub);
    }

    /**
     * 毫秒转换成HH:mm:ss格式
     */
    public static String formatClock(long times) {
        // Same split as formatClockFromMs: hours only when nonzero, otherwise zero-padded minutes
        // and seconds.
        long sec = times / 1000;
        long sec_s = sec % 60;
        long sec_f = sec / 60 % 60;
        long sec_h = sec / 3600;
        if (sec_h > 0)
            return String.format(Locale.US, "%d:%02d:%02d", sec_h, sec_f, sec_s);
        else
            return String.format(Locale.US, "%02d:%02d", sec_f, sec_s);
    }

    /**
     * 返回播放时间范围
     */
    public static String getDurationRangeLabel(long duration) {
        String timeDuration;
        // The cast binds before the division, so the long is narrowed to int first. Upper bounds
        // are inclusive, so 15000 ms gives "0-15sec", while anything under 1000 ms gives "".
        int durationSeconds = (int) duration / 1000;
        if (durationSeconds > 0 && durationSeconds <= 15) {
            timeDuration = "0-15sec";
        } else if (durationSeconds > 15 && durationSeconds <= 30) {
            timeDuration = "15-30sec";
        } else if (durationSeconds > 30 && durationSeconds <= 60) {
            timeDuration = "30sec--1min";
        } else if (durationSeconds > 60 && durationSeconds <= 120) {
            timeDuration = "1--2min";
        } else if (durationSeconds > 120 && durationSeconds <= 180) {
            timeDuration = "2--3min";
        } else if (durationSeconds > 180 && durationSeconds <= 240) {
            timeDuration = "3--4min";
        } else if (durationSeconds > 240 && durationSeconds <= 300) {
            timeDuration = "4--5min";
        } else if (durationSeconds > 300) {
            timeDuration = "5min+";
        } else {
            timeDuration = "";
        }

        return timeDuration;

    }

    /**
     * 得到前几天或后几天的日期格式yyyy-MM-dd
     *
     * @param index 负数是前，正数是后
     * @return 返回日期的String
     */
    public static String getDateOffset(int index) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date = new Date();
        calendar.setTime(date);
        // Calendar is lenient by default, so a day past the month's end rolls into the next month.
        // For example, the 30th plus 5 lands early in the following month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)
                + index);
        Date date_f;
        try {
            date_f = ft.parse(ft.format(calendar.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
            date_f = null;
        }
        return ft.format(date_f);
    }


    public static String getShortDurationBucket(long duration) {
        String timeDuration;
        int durationSeconds = (int) duration / 1000;

        // Zero and negative durations fall through to the last label, the same one used for over
        // two minutes.
        if (durationSeconds > 0 && durationSeconds <= 20) {
            timeDuration = "0-20sec";
        } else if (durationSeconds > 20 && durationSeconds <= 60) {
            timeDuration = "20sec-1min";
        } else if (durationSeconds > 60 && durationSeconds <= 120) {
            timeDuration = "1-2min";
        } else {
            timeDuration = "2min以上";
        }

        return timeDuration;

    }

    public static String getDurationBucket(long duration) {
        String timeDuration;
        int durationSeconds = (int) duration / 1000;
        // Coarser than getDurationRangeLabel after one minute. Zero seconds gives "".
        if (durationSeconds > 0 && durationSeconds <= 15) {
            timeDuration = "0-15sec";
        } else if (durationSeconds > 15 && durationSeconds <= 30) {
            timeDuration = "15-30sec";
        } else if (durationSeconds > 30 && durationSeconds <= 60) {
            timeDuration = "30sec--1min";
        } else if (durationSeconds > 60 && durationSeconds <= 300) {
            timeDuration = "1--5min";
        } else if (durationSeconds > 300 && durationSeconds <= 600) {
            timeDuration = "5--10min";
        } else if (durationSeconds > 600 && durationSeconds <= 900) {
            timeDuration = "10--15min";
        } else if (durationSeconds > 900 && durationSeconds <= 1800) {
            timeDuration = "15--30min";
        } else if (durationSeconds > 1800) {
            timeDuration = "30+";
        } else {
            timeDuration = "";
        }

        return timeDuration;

    }


    /**
     * 详细的时长分布条件
     */
    public static String getDetailedDurationBucket(long time) {
        String timeDuration;
        int durationSeconds = (int) time / 1000;
        if (durationSeconds > 0 && durationSeconds <= 15) {
            timeDuration = "0-15sec";
        } else if (durationSeconds > 15 && durationSeconds <= 30) {
            timeDuration = "15-30sec";
        } else if (durationSeconds > 30 && durationSeconds <= 60) {
            timeDuration = "30sec--1min";
        } else if (durationSeconds > 60 && durationSeconds <= 300) {
            timeDuration = "1--5min";
        }  else if (durationSeconds > 300 && durationSeconds <= 600) {
            timeDuration = "5--10min";
        }else if (durationSeconds > 600 && durationSeconds <= 900) {
            timeDuration = "10--15min";
        } else if (durationSeconds > 900 && durationSeconds <= 1800) {
            timeDuration = "15--30min";
        } else if (durationSeconds > 1800) {
            timeDuration = "30+";
        } else {
            // Unlike getDurationBucket, zero and negative durations map to "0-15sec" here.
            timeDuration = "0-15sec";
        }

        return timeDuration;

    }


    /**
     * 两个时间戳是否是同一天
     *
     * @param time1 参数一
     * @param time2 参数二
     */
    public static boolean isSameDay(long time1, long time2) {
        // Equal positive timestamps return early. Otherwise the year and day of year are compared
        // in the default time zone, so 23:59 and 00:01 on the next day give false.
        if (time1 == time2 && time1 > 0) {
            return true;
        }

        Date date = new Date(time1);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int time1_y = calendar.get(Calendar.YEAR);
        int time1_d = calendar.get(Calendar.DAY_OF_YEAR);
        Date date1 = new Date(time2);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        int time2_y = calendar1.get(Calendar.YEAR);
        int time2_d = calendar1.get(Calendar.DAY_OF_YEAR);
        if (time1_y == time2_y && time1_d == time2_d
                ) {
            return true;
        }
        return false;
    }


    public static String formatFrameCount(long frames) {
        // Seconds are floored to one decimal. For example, 59 frames at 30 fps is 1.966, which
        // gives "1.9".
        BigDecimal decimal = BigDecimal.valueOf((double) frames / AppContext.getInstance().getFrameRate());
        decimal = decimal.setScale(1, BigDecimal.ROUND_FLOOR);
        return String.valueOf(decimal.doubleValue());
    }

    /**
     * 分钟(Minutes)转换为 毫秒(milliSeconds)
     *               1   分钟 = 60            秒(Seconds) (s)
     *               1   秒  = 1000          毫秒(Milliseconds) (ms)
     *
     * @param minutes 分钟数
     * @return 毫秒数
     */
    public static long minutesToMillis(int minutes) {
        if(minutes>0) {
            // The 60L forces long arithmetic. For example, 50000 minutes is 3000000000 ms, which
            // is beyond int range. Zero or negative input returns 0.
            return minutes * 60L * 1000L;
        }else{
            return 0;
        }
    }
}
