package com.landaren.combo.interf

interface INoticeInternal : INoticeModule
