package branobex.scim.common;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Converts values to the Java type of a SCIM attribute.
 */
public class SCIMTypeConverter {

    private SCIMTypeConverter() {
    }

    /**
     * Converts a filter literal to the type of the attribute it is compared with: a dateTime
     * string to a Date, "true" or "false" to a Boolean for a boolean attribute, and a number or
     * numeric string to an Integer (a Long when too big) for an integer attribute. Any other
     * value is returned unchanged.
     *
     * @param value The filter literal.
     * @param attr The attribute definition.
     * @return The converted value.
     * @throws SCIMException (400 invalidFilter) if the value does not fit the attribute's type.
     */
    public static Object coerceValue(Object value, SchemaAttribute attr) throws SCIMException {
        if (value == null || attr == null || attr.getType() == null) {
            return value;
        }

        switch (attr.getType()) {
            case DATE_TIME:
                if (value instanceof String) {
                    try {
                        return convertToDate((String)value);
                    } catch (IllegalArgumentException e) {
                        throw invalidFilter(value, attr);
                    }
                }
                break;
            case BOOLEAN:
                if (value instanceof String) {
                    if ("true".equalsIgnoreCase((String)value)) {
                        return Boolean.TRUE;
                    } else if ("false".equalsIgnoreCase((String)value)) {
                        return Boolean.FALSE;
                    }
                    throw invalidFilter(value, attr);
                }
                break;
            case INTEGER:
                if (value instanceof Number || value instanceof String) {
                    try {
                        long number;
                        if (value instanceof String) {
                            number = Long.parseLong(((String)value).trim());
                        } else if (value instanceof Integer || value instanceof Long
                                || value instanceof Short || value instanceof Byte) {
                            number = ((Number)value).longValue();
                        } else {
                            // Other numbers are accepted only when they are whole.
                            double d = ((Number)value).doubleValue();
                            if (d != Math.rint(d) || Double.isInfinite(d)) {
                                throw invalidFilter(value, attr);
                            }
                            number = (long)d;
                        }
                        return toInteger(number);
                    } catch (NumberFormatException e) {
                        throw invalidFilter(value, attr);
                    }
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Parses an RFC 3339 / ISO-8601 date-time, with or without fractional seconds and with or
     * without an offset (no offset means UTC), e.g. "2026-12-17T21:53:18.123Z",
     * "2026-12-17T22:53:18+01:00" or "2026-12-17T21:53:18".
     *
     * @param value The date-time string.
     * @return The Date.
     * @throws IllegalArgumentException if the string cannot be parsed.
     */
    public static Date convertToDate(String value) {
        if (value == null) {
            throw new IllegalArgumentException("Date value is null");
        }
        String text = value.trim();
        try {
            return Date.from(OffsetDateTime.parse(text, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant());
        } catch (DateTimeParseException e) {
            try {
                LocalDateTime local = LocalDateTime.parse(text, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                return Date.from(local.toInstant(ZoneOffset.UTC));
            } catch (DateTimeParseException e2) {
                throw new IllegalArgumentException("Invalid dateTime value: " + value, e2);
            }
        }
    }

    /**
     * Returns the number as an Integer, or as a Long when it does not fit an Integer.
     */
    static Number toInteger(long number) {
        if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
            return Integer.valueOf((int)number);
        }
        return Long.valueOf(number);
    }

    private static SCIMException invalidFilter(Object value, SchemaAttribute attr) {
        return new SCIMException("Invalid value '" + value + "' for attribute " + attr.getName(), 400,
                ErrorResponse.ScimType.INVALID_FILTER);
    }
}
