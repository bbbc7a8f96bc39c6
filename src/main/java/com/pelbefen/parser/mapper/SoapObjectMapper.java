package com.pelbefen.parser.mapper;

public class SoapObjectMapper
{
}
