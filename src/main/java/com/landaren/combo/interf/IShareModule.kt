/*
 * Marker interface with no members; ComboInternal.shareInternal casts to it.
 */
package com.landaren.combo.interf

interface IShareModule
