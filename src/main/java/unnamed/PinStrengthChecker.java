/*
 * Rejects a PIN when all digits are equal, when it steps straight up or down by one, when digits
 * repeat too often, or when it is in a short fixed list of weak PINs. The first three tests work
 * on the characters' numeric values and the list check on the raw string.
 */
package unnamed;

import java.util.Arrays;

public class PinStrengthChecker {
    private static final String[] weakPins = new String[]{"159753", "292513", "789456", "123654"};

    /**
     * A one-digit PIN is always rejected, because its n-1 of zero equals the zero count of
     * adjacent repeats.
     */
    public static boolean isValidPin(String pin) {
        int[] pinDigits = new int[pin.length()];
        boolean isValid = true;
        for (int i = 0; i < pin.length(); i++) {
            pinDigits[i] = Character.getNumericValue(pin.charAt(i));
        }

        if (hasAdjacentRepeats(pinDigits, pinDigits.length) || isSequential(pinDigits, pinDigits.length) || hasTooManyRepeats(pinDigits, pinDigits.length) || isCommonPin(pin)) {
            isValid = false;
        }

        return isValid;
    }

    private static boolean isCommonPin(String pin) {
        return Arrays.asList(weakPins).contains(pin);
    }

    private static boolean hasAdjacentRepeats(int[] arr, int n) {
        int countDuplicates = 0;
        for (int i = 1; i < n; i++) {
            if (arr[i - 1] == arr[i]) {
                countDuplicates++;
            }
        }
        if (n - 1 == countDuplicates) {
            return true;
        }
        return false;
    }

    /**
     * Counts equal pairs rather than repeated digits: "112233" has three pairs and fails, "112234"
     * has two and passes, and "111" alone already gives three.
     */
    private static boolean hasTooManyRepeats(int[] arr, int n) {
        int countDuplicates = 0;
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                if (arr[i] == arr[j]) {
                    countDuplicates++;
                }
            }
        }
        if (countDuplicates > 2) {
            return true;
        }
        return false;
    }

    /**
     * Only a run where all n-1 steps go the same way counts, so "123456" and "654321" fail while
     * "123454" passes with four rises and one fall.
     */
    private static boolean isSequential(int[] arr, int n) {
        int countIncreasing = 0;
        int countDecreasing = 0;

        for (int i = 1; i < n; i++) {
            if (arr[i - 1] + 1 == arr[i]) {
                countIncreasing++;
            }
            if (arr[i - 1] - 1 == arr[i]) {
                countDecreasing++;
            }
        }
        if (n - 1 == countIncreasing || n - 1 == countDecreasing) {
            return true;
        }
        return false;
    }
}
