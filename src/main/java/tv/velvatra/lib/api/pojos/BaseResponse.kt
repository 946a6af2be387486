package tv.velvatra.lib.api.pojos

/**
 * The payload of a successful call that returns no data.
 */
class BaseResponse
