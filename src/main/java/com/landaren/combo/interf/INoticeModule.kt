/*
 * Marker interface with no members, which INoticeInternal extends below.
 */
package com.landaren.combo.interf

interface INoticeModule
