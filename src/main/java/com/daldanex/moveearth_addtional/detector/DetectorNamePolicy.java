/*
 * Validates a detector name by stripping outer whitespace, rejecting it if it is longer than
 * MAX_LENGTH, then rejecting section signs and ISO control characters, and returns the stripped
 * name in every case.
 */
package com.daldanex.moveearth_addtional.detector;

/**
 * 検知ブロックの名称の検査。名称は侵入警告のチャットにそのまま載るため、書式記号と制御文字を拒む。
 * 画面の送信前とサーバーの受信時の両方で同じ検査をする。
 */
public final class DetectorNamePolicy {
    /** The name field's limit, which the state packet also carries at most. */
    public static final int MAX_LENGTH = 32;

    private DetectorNamePolicy() {
    }

    /** valid names come back stripped of outer spaces; the empty name is valid and means unnamed. */
    public record Validation(boolean valid, String errorMessage, String normalized) {
    }

    public static Validation validate(String name) {
        // Length is counted in UTF-16 units after stripping, so "  abc  " counts as 3, and a
        // character outside the BMP uses two of the 32.
        String normalized = name.strip();
        if (normalized.length() > MAX_LENGTH) {
            return new Validation(false, "名称は" + MAX_LENGTH + "文字以内で入力してください", normalized);
        }
        if (normalized.chars().anyMatch(c -> c == '§' || Character.isISOControl(c))) {
            return new Validation(false, "名称に書式記号や制御文字は使えません", normalized);
        }
        return new Validation(true, "", normalized);
    }
}
