package com.ralvalor.identifiers.library;

import com.ralvalor.identifiers.library.IdentiferBean;

interface IIdentifierListener {
    void getIndetifier(in IdentiferBean indentifier);
}
