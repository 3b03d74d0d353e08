/*
 * Validates identity document numbers, but only for the type code CN01; every other type passes. A
 * CN01 number must have the right shape, a real birth date no later than today, and a matching
 * check character.
 */
package kd.hr.hlcm.common.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * 证件号码校验工具
 */
public class IDCardUtils {

    /**
     * 中国居民身份证的证件类型编码
     */
    private static final String CN_ID_CARD = "CN01";

    /**
     * Weights for the first 17 digits. The weighted sum modulo 11 picks the expected character
     * from CHECK_CODES.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * STRICT resolving with the uuuu year rejects impossible dates, such as day 31 in a 30-day
     * month, instead of adjusting them.
     */
    private static final DateTimeFormatter BIRTHDAY_FORMAT =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private IDCardUtils() {
    }

    /**
     * 校验证件号码；目前只校验中国居民身份证（18位）：地址码、出生日期（真实存在且不晚于今天）及校验码
     *
     * @param countryId 国家/地区，为空时不限
     * @param credentialsType 证件类型编码，不是中国居民身份证时不校验
     * @param number 证件号码
     * @return 号码是否合法
     */
    public static boolean validIdentityCardNo(Long countryId, String credentialsType, String number) {
        if (!CN_ID_CARD.equals(credentialsType)) {
            return true;
        }
        // Requires 18 characters: a non-zero first digit, 16 more digits, then a digit or X in
        // either case.
        if (number == null || !number.matches("[1-9]\\d{16}[\\dXx]")) {
            return false;
        }
        try {
            // Characters 7 to 14 hold the birth date as yyyyMMdd. A year before 1900 fails.
            LocalDate birthday = LocalDate.parse(number.substring(6, 14), BIRTHDAY_FORMAT);
            if (birthday.getYear() < 1900 || birthday.isAfter(LocalDate.now())) {
                return false;
            }
        } catch (DateTimeParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 35 gives 35 % 11 = 2, so the last character must be X or x.
        return CHECK_CODES[sum % 11] == Character.toUpperCase(number.charAt(17));
    }
}
