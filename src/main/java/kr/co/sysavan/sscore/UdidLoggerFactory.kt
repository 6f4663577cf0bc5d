/*
 * Each call of the lambda builds a logger through SSLogger.getLogger with an empty lambda.
 */
package kr.co.sysavan.sscore

internal val UdidLoggerFactory = { SSLogger.getLogger { } }
