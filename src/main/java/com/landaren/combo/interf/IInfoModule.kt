/*
 * Marker interface with no members; ComboInternal.info casts to it.
 */
package com.landaren.combo.interf

interface IInfoModule
