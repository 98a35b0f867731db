package com.ralvalor.identifiers.library;

parcelable IdentiferBean;
